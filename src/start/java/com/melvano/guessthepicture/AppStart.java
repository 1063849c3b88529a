/*
 * Runs as a single Robolectric test. It quiets media and CloseGuard side effects, then finds the
 * launcher activity through the package manager and takes it through its start-up lifecycle. It
 * lets delayed main-thread work run, then walks the visible view tree to print text and clickable
 * ids. Last, it tries to render the same decor view to a PNG.
 */
package com.melvano.guessthepicture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's Application is
 * created, then the launcher activity is started. Prints what the main screen shows and, where
 * native graphics works, writes target/main-screen.png. Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The host's media service: every sound the app loads plays for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The app leaves its cursors to the garbage collector; keep the leak reports out of the output.
        CloseGuard.setReporter(new CloseGuard.Reporter() {
            @Override
            public void report(String message, Throwable allocationSite) {
            }

            @Override
            public void report(String message) {
            }
        });
        // With LazyApplication ON, the Application is created on this first call. Because this
        // comes after the media and CloseGuard hooks, sounds loaded at start-up already get the
        // 100 ms stub.
        Application app = RuntimeEnvironment.getApplication();

        // The launcher comes from the manifest rather than being named here, so the run follows
        // whichever activity is declared as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the paused main looper by 4 s of simulated time, running every posted or
        // delayed task due in that span before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        View screen = activity.getWindow().getDecorView();
        System.out.println("Main screen of " + launcher.getSimpleName() + ":");
        print(screen);

        try {
            // A zero-sized decor view makes createBitmap throw, and the catch below reports it
            // like a missing native graphics backend.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory. If target does not exist, opening the
            // stream fails and ends in the same catch.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        } catch (Throwable e) {
            System.out.println("No screenshot on this machine: " + e);
        }
    }

    /**
     * Depth-first walk. A view that is not shown is skipped with all its children. Text views,
     * buttons included, print their non-empty text, and other clickable views with an id print the
     * id's resource name.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}

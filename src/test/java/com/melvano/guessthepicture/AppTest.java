/*
 * Base class for the app's Robolectric tests. Before each test it gets the App that the host
 * created from the manifest, takes the Game that App built, and waits until Game's background
 * loading has finished. Subclasses then open screens with start and extras, run the main looper
 * with idle or idleFor after each action, and use click and row for taps and list holders.
 */
package com.melvano.guessthepicture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Starts the app as Android does (the manifest's App first) and waits for Game's loader thread.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    protected App app;
    protected Game game;

    @Before
    public void startApp() throws InterruptedException {
        // The host's media service: every sound the app loads plays for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        app = (App) RuntimeEnvironment.getApplication();
        // Read only after getApplication, which with lazy loading creates App and, through it,
        // MainGame. Read any earlier, the field could still be null.
        game = MainGame.instance;
        waitForLoader(game);
    }

    /** Waits until Game's loader thread has filled the levels table and set levelToUnlock. */
    protected static void waitForLoader(Game game) throws InterruptedException {
        // Gives the loader 20 s of real time, checking every 5 ms. Past the deadline the assertion
        // fails the test instead of waiting forever.
        long deadline = System.currentTimeMillis() + 20000;
        // isDbReady alone is not enough: the loop also waits until no other thread is running Game
        // code.
        while (!game.isDbReady || loaderRunning()) {
            assertTrue("level data loaded", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    private static boolean loaderRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The current thread is skipped because a test class name such as GameActivityTest
            // starts with Game's full name and would always match.
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                // The prefix also matches Game's nested and anonymous classes, whose names extend
                // Game's.
                if (frame.getClassName().startsWith(Game.class.getName())) return true;
            }
        }
        return false;
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper without moving the clock. idleFor
        // also advances the clock, so delayed tasks run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts an activity the way the app does, with the given extras, and shows it. */
    protected <T extends Activity> T start(Class<T> activityClass, Intent extras) {
        Intent intent = new Intent(app, activityClass);
        // Copies the extras of the given Intent; with null the activity starts with none.
        if (extras != null) intent.putExtras(extras);
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Runs the work the activity posted during start-up, so tests see the screen fully built.
        idle();
        return activity;
    }

    protected static Intent extras(int levelNo, int subLevelNo) {
        // Builds the three extras the tests open GameActivity with, always with GAME_TYPE 0.
        return new Intent().putExtra("GAME_TYPE", 0).putExtra("LEVEL_NO", levelNo).putExtra("SUB_LEVEL_NO", subLevelNo);
    }

    /** Lays the list out tall enough for every row and returns the holder at that position. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Without this layout the list may have no holder at a position, and
        // findViewHolderForAdapterPosition then returns null. A height of 5000 px leaves room for
        // every row the tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static void click(View view) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a view that was never wired. idle then runs the work the click posted.
        assertTrue(view.performClick());
        idle();
    }
}

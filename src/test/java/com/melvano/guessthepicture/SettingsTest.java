/*
 * Drives the settings screen under Robolectric. It marks level 1 done and checks the solve
 * counter. It then switches the sound and vibrate preferences off and back on, checking the media
 * players and the shadow vibrator each time. Rate-us is tapped twice, to see the store intent
 * change once a Play Store package is installed, and the back button ends the activity.
 */
package com.melvano.guessthepicture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Vibrator;

import com.melvano.quizflags.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

public class SettingsTest extends AppTest {

    @Test
    public void switchesRuleSoundAndVibrateAndRateUsOpensTheStore() {
        game.db.execSQL("UPDATE levels SET done = 1 WHERE level_no = 1");
        SettingsActivity activity = start(SettingsActivity.class, null);
        assertEquals("3 ×", activity.solveCountTxt.getText().toString());
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));

        // The first click on each preference turns it off, so the sound and vibration requested
        // just after must not start.
        settings.findPreference("sound_settings").performClick();
        settings.findPreference("vibrate_settings").performClick();
        app.playSound(app.getCorrectSound());
        app.vibrate();
        assertFalse(app.mpTapKey.isPlaying() || app.mpCorrect.isPlaying());
        assertFalse(vibrator.isVibrating());

        settings.findPreference("sound_settings").performClick();
        settings.findPreference("vibrate_settings").performClick();
        // Nothing plays a sound or vibrates after these clicks, so the tap sound and vibration
        // running here come from switching the preferences back on.
        assertTrue(app.mpTapKey.isPlaying());
        assertTrue(vibrator.isVibrating());

        settings.findPreference("rate_us_settings").performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(app.isRated());
        // Without a package named com.android.vending, rate-us opens the web page of the store.
        // Once one is installed, the same click opens a market: link instead.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        settings.findPreference("rate_us_settings").performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());

        click(activity.findViewById(R.id.back_btn));
        // The back button finishes the activity rather than starting another screen.
        assertTrue(activity.isFinishing());
    }
}

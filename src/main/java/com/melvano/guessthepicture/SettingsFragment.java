/*
 * Builds the preference screen from R.xml.settings and attaches click handlers that give feedback
 * through the shared App instance. Tapping the sound entry plays the tap-key sound, and tapping
 * the vibrate entry vibrates. Tapping rate-us opens the store page for this package and records
 * the app as rated.
 */
package com.melvano.guessthepicture;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.melvano.quizflags.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    public App app;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        app = App.instance;

        // findPreference below returns null for a key that is absent from the xml. Each of the
        // three keys must exist there, or setting its listener throws NullPointerException.
        setPreferencesFromResource(R.xml.settings, rootKey);

        Preference soundSettings = findPreference("sound_settings");
        soundSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                app.playSound(app.getTapKeySound());
                // Returning true reports that the click has been handled.
                return true;
            }
        });

        Preference vibrateSettings = findPreference("vibrate_settings");
        vibrateSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                app.vibrate();
                return true;
            }
        });

        Preference rateUsSettings = findPreference("rate_us_settings");
        rateUsSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // getActivity() is non-null only while the fragment is attached, which holds when
                // a click arrives on its shown preferences.
                app.gotoAppStore(getActivity().getPackageName());
                // The app is marked rated as soon as the store opens, whether or not a rating is
                // actually left.
                app.setRated(true);
                return true;
            }
        });
    }
}

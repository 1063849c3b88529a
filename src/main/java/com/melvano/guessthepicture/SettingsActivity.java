/*
 * Shows the settings screen: a back button, the solved count from MainGame.instance followed by "
 * ×", and a SettingsFragment placed into settings_container.
 */
package com.melvano.guessthepicture;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvano.quizflags.R;

public class SettingsActivity extends AppCompatActivity {

    public ImageButton imbBack;
    public TextView solveCountTxt;
    public Game game;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        game = MainGame.instance;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        imbBack = findViewById(R.id.back_btn);
        imbBack.setOnClickListener(new BackClickListener(this));

        solveCountTxt = findViewById(R.id.solve_count_txt);
        // The count is read once at creation, so it does not change while this screen stays open.
        solveCountTxt.setText(game.getSolvedCount() + " ×");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the container already holds before adding the new
        // SettingsFragment.
        fragmentTransaction.replace(R.id.settings_container, new SettingsFragment());
        fragmentTransaction.commit();
    }
}

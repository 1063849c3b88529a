/*
 * Shows the extra-levels layout and makes its back button return as a system back press would. The
 * button lookup, its handler and a new empty item list are set up again on every resume.
 */
package com.melvano.guessthepicture;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvano.quizflags.R;

import java.util.ArrayList;

public class ExtraLevelsActivity extends AppCompatActivity {

    public ImageButton imbBack;
    public ArrayList<Object> extraLevelItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_levels);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the handler is reattached each time the activity comes
        // back to the foreground.
        imbBack = findViewById(R.id.back_btn);
        imbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView solveCountTxt = findViewById(R.id.solve_count_txt);
        // Each resume replaces the list with a new empty one, so nothing added earlier survives a
        // pause and resume.
        extraLevelItems = new ArrayList<Object>();
    }

}

/*
 * Shows the sub-levels of one level as a grid, for the game type and level number passed in the
 * launching intent. init() rebuilds the whole screen: the toolbar tinted with the game's theme
 * color, the level title, the solved count, and the adapter with its SubLevelClickListener. init()
 * runs in onCreate and again in every onResume, so after returning from a game the count and check
 * marks are read afresh. A banner ad is then loaded into the new bottom panel when that panel is
 * empty.
 */
package com.melvano.guessthepicture;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvano.quizflags.R;

import java.util.ArrayList;

public class SubLevelsActivity extends AppCompatActivity {

    public int levelNo;
    public int gameType;
    public Game game;
    public ImageButton imbBack;
    public Toolbar toolbar;
    public TextView solveCountTxt;
    public TextView tvLevel;
    public int spanCount;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public SubLevelGridAdapter adapter;
    public LinearLayoutCompat bottomLayout;
    public App app;

    public final void init() {

        // The column count comes from a resource, so it can differ by device configuration.
        spanCount = this.getResources().getInteger(R.integer.sub_level_column_count);

        setContentView(R.layout.activity_sub_levels);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise, so
        // gameThemeColor must be a form such as "#RRGGBB".
        toolbar.setBackgroundColor(Color.parseColor(game.gameThemeColor));
        imbBack = findViewById(R.id.back_btn);
        imbBack.setOnClickListener(new BackClickListener(this));
        tvLevel = findViewById(R.id.level_tv);
        tvLevel.setText("Level " + levelNo);

        solveCountTxt = findViewById(R.id.solve_count_txt);
        solveCountTxt.setText(game.getSolvedCount() + " ×");

        ArrayList<SubLevelItem> subLevelList = game.getSubLevelList(levelNo);
        recyclerView = findViewById(R.id.subLevelRecyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, spanCount);
        adapter = new SubLevelGridAdapter(subLevelList, this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Holders capture the listener when they are created, so it must be in place before the
        // grid creates any holder.
        adapter.listener = new SubLevelClickListener(this, subLevelList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        app = App.instance;

        // A missing extra gives level 0 and game type -1, which is passed to App.getGame as it is.
        levelNo = getIntent().getIntExtra("LEVEL_NO", 0);
        gameType = getIntent().getIntExtra("GAME_TYPE", -1);
        game = App.getGame(gameType);

        // onResume always follows onCreate, so on first start init runs twice and the second
        // layout replaces the first.
        init();
    }

    @Override
    public void onResume() {

        app.freeMemory();
        super.onResume();

        init();

        // init inflated a new layout, so the banner goes into its new bottom panel.
        bottomLayout = findViewById(R.id.bottom_panel);
        // A panel that already has a child is left alone, so a second banner is not loaded into
        // it.
        if(bottomLayout != null
                && bottomLayout.getChildCount() > 0) {
            return;
        }
        app.loadAd(bottomLayout);
    }
}

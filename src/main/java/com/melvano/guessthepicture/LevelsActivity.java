/*
 * Shows one game's levels in a vertical list, mixed with native ads. onCreate reads the game type
 * from the launching intent and looks up the game; each onResume rebuilds the toolbar, solved
 * counter, button handlers, the level list and a new adapter, then requests ads unless a load is
 * already running. Each loaded or failed ad calls insertAdsInMenuItems, which spreads the
 * collected ads through objList only once the loader has stopped loading. The static itemPosition,
 * set when a level row is clicked, is scrolled to on resume and again after ads are inserted.
 */
package com.melvano.guessthepicture;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.melvano.quizflags.R;

import java.util.ArrayList;
import java.util.List;

public class LevelsActivity extends AppCompatActivity {

    public App app = App.instance;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public LevelListAdapter adapter;
    public ArrayList<Object> objList;
    public TextView solveCountTxt;
    public ImageButton imbBack;
    public Toolbar toolbar;
    public FloatingActionButton spinFab;
    public AdLoader adLoader;
    /**
     * Read from an integer resource and requested as one batch in loadAds.
     */
    public final int NUMBER_OF_ADS = app.context.getResources()
            .getInteger(R.integer.native_ad_count);
    /**
     * Static, so shared by every instance of this screen; cleared before each new request.
     */
    public static List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Index of the last opened level row, kept across instances for scrolling back.
     */
    public static int itemPosition = 0;
    public int gameType;
    public Game game;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);
        Intent intent = getIntent();
        // Defaults to -1 when the intent has no game type.
        gameType = intent.getIntExtra("GAME_TYPE", -1);
        game = App.getGame(gameType);
    }

    @Override
    public void onResume() {
        app.freeMemory();
        super.onResume();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(game.gameThemeColor));

        imbBack = findViewById(R.id.back_btn);
        imbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        solveCountTxt = findViewById(R.id.solve_count_txt);
        // Shows the game's solved count followed by " ×".
        solveCountTxt.setText(game.getSolvedCount() + " ×");

        FloatingActionButton shareFab = findViewById(R.id.fab);
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            }
        });
        // Copied into an Object list so ads can sit between levels; the copy is rebuilt on each
        // resume, so ads inserted earlier are not carried over.
        ArrayList<LevelItem> levelItemList = game.getLevelList();
        objList = new ArrayList<>();
        for (LevelItem item: levelItemList) {
            objList.add(item);
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        adapter = new LevelListAdapter(objList);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Gives row clicks access to this activity's adapter, objList and game type.
        adapter.listener = new LevelClickListener(this);

        // A running load is left alone, and mNativeAds is not cleared in that case.
        if (adLoader != null && adLoader.isLoading()) {
            Log.i("LevelsActivity", "loadNativeAds: currently loading... skip new request.");
        } else {
            // Clearing drops ads from an earlier request so they are not inserted twice.
            mNativeAds.clear();
            String unitId = getString(R.string.native_ad_id);
            final AdLoader.Builder builder = new AdLoader.Builder(this, unitId);

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    mNativeAds.add(ad);
                    // Called for every ad, but insertion waits until the loader has stopped
                    // loading.
                    insertAdsInMenuItems();
                }
            });

            adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("LevelsActivity", "The previous native ad failed to load. Attempting to" +
                            " load another.");
                    // A failure also triggers insertion, so ads that did load are still placed.
                    insertAdsInMenuItems();
                }
            }).build();

            Log.i("LevelsActivity", "loadNativeAds: requesting new ads...");
            adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
        }

        // The list is scrolled to the last opened level, which starts at 0.
        recyclerView.setEnabled(false);
        layoutManager.smoothScrollToPosition(recyclerView, null, itemPosition);

        spinFab = findViewById(R.id.spin_fab);
        spinFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DailyRewardDialog(LevelsActivity.this).show();
            }
        });
    }

    // Spreads the loaded ads over the level list once loading has finished
    private void insertAdsInMenuItems() {
        if (!adLoader.isLoading() && mNativeAds.size() > 0) {
            int offset = objList.size() / mNativeAds.size() + 1;
            int index = 3;
            for (UnifiedNativeAd ad : mNativeAds) {
                try {
                    // An index past the list's end makes add throw; the ad is then skipped and
                    // logged, and the index still advances. For example, 2 levels and 1 ad give
                    // index 3 with size 2.
                    objList.add(index, ad);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("LevelsActivity", "insertAdsInMenuItems: Index: " + index + ", size: " + objList.size());
                }
                index += offset;
            }
            // Several inserts happen at once, so the whole data set is refreshed.
            adapter.notifyDataSetChanged();
            // Scrolls again, because inserted ads shift the rows.
            layoutManager.smoothScrollToPosition(recyclerView, null, itemPosition);
        }
    }
}

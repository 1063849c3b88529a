/*
 * Builds a serializable snapshot of the player's saved state in its constructor from App.instance,
 * default shared preferences and MainGame's levels table. It requires both App.instance and
 * MainGame.instance to be set, since neither is checked for null.
 */
package com.melvano.guessthepicture;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppState implements Serializable {
    public int versionCode;
    public int score;
    public int hints;
    public List<Level> levels;
    public int hintCounter;
    public int interstitialCounter;
    public List<Campaign> campaigns;
    public boolean isRated;
    public boolean isLiked;
    public long next15MinsSpin;
    public long nextDailySpin;
    public long nextWeeklySpin;
    public int rateUsCounter;
    public int nextRatingPopup;

    public AppState() {
        App app = App.instance;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app.context);
        this.versionCode = 37;
        this.score = app.getScore();
        this.hints = app.getHintPts();
        Game mainGame = MainGame.instance;
        List<Level> list;
        Cursor cursor = null;
        // all levels from the database, or null when it is not ready or empty
        if (mainGame.isDbReady && (cursor = mainGame.db.rawQuery("SELECT * FROM levels ", null)).getCount() != 0) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(mainGame.parseLevel(cursor));
            }
        } else {
            list = null;
        }
        // Closes the cursor whenever a query ran, including the empty case.
        if (cursor != null) cursor.close();
        this.levels = list;
        this.hintCounter = app.getHintCounter();
        this.interstitialCounter = app.getInterstitialAdCounter();
        // Campaigns are never filled in here.
        this.campaigns = null;
        this.isRated = app.isRated();
        this.isLiked = app.isLiked();
        // Each spin time defaults to the current time in milliseconds when its key has never been
        // stored.
        this.next15MinsSpin = sharedPref.getLong("next_spin", Calendar.getInstance().getTimeInMillis());
        this.nextDailySpin = sharedPref.getLong("next_spin_daily", Calendar.getInstance().getTimeInMillis());
        this.nextWeeklySpin = sharedPref.getLong("next_spin_weekly", Calendar.getInstance().getTimeInMillis());
        this.rateUsCounter = app.getRatingCounter();
        this.nextRatingPopup = app.getNextRatingLevelCount();
    }
}

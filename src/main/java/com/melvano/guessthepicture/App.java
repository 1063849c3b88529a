/*
 * Application singleton that holds the game's shared state and services, reached elsewhere through
 * App.instance. onCreate starts the ads SDK, builds MainGame, prepares four sound players and
 * reads counters from default shared preferences. It also starts loading two rewarded ads, a
 * banner and an interstitial, and reloads them after failures, so a fresh ad is normally pending.
 * Setters write each value to preferences with a synchronous commit. Some getters return the field
 * cached at startup and others re-read preferences on every call. The two key arrays classify
 * typed characters: upper case are plain keys, lower case are hint keys, and anything else is a
 * non-letter.
 */
package com.melvano.guessthepicture;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.melvano.quizflags.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class App extends Application implements Serializable {
    /**
     * Null until onCreate runs; AppState and other callers dereference it without checking.
     */
    public static App instance = null;

    /**
     * Matched exactly and case-sensitively by notLetter, so "A" counts as a letter but "a" is a
     * hint key instead.
     */
    public static final String keys[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static final String hintKeys[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

    public Context context;

    public MediaPlayer mpCorrect, mpIncorrect, mpTapKey, mpReturnKey;

    public SharedPreferences sharedPref;

    /**
     * Cache only; getHintPts refreshes it from preferences on every call.
     */
    public int hintPts;
    public int hintCounter;
    public int score;
    public boolean rated;
    public int ratingCounter;

    public GoogleSignInAccount account;

    public RewardedAd rewardedAd;
    public RewardedAd rewardedAdForSpin;
    public InterstitialAd interstitialAd;

    public AdView adView;

    public int interstitialAdCounter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code reached from onCreate onward can use App.instance.
        instance = this;

        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                // Test devices are registered only when initialization completes, which may come
                // after the ad requests issued later in this method.
                addTestDevices();
            }
        });
        // The MainGame object built below is not kept here; getGame and AppState read
        // MainGame.instance instead.
        GameParam gameParam = new GameParam();
        gameParam.context = this;
        gameParam.dbName = "db";
        gameParam.levelResId = R.raw.levels;
        gameParam.subLevelResId = R.raw.data;
        gameParam.gameThemeColor = getResources().getString(R.color.colorPrimary);

        new MainGame(gameParam);

        context = getApplicationContext();

        // MediaPlayer.create returns null if a resource cannot be prepared.
        mpCorrect = MediaPlayer.create(this, R.raw.correct);
        mpIncorrect = MediaPlayer.create(this, R.raw.incorrect);
        mpTapKey = MediaPlayer.create(this, R.raw.tap_key);
        mpReturnKey = MediaPlayer.create(this, R.raw.return_key);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Counters default to 0 and rated to false on first launch.
        hintCounter = sharedPref.getInt("hint_counter", 0);
        ratingCounter = sharedPref.getInt("rating_counter", 0);
        rated = sharedPref.getBoolean("rated", false);

        createAndLoadRewardedAd();
        createAndLoadRewardedAdForSpin();

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_ad_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The listener is attached after loadAd; on failure it logs and immediately requests
        // again, with no limit on retries.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("ContentValues", "MyAds onAdFailedToLoad: Failed to load banner ad. Error code " + errorCode);
                Log.i("ContentValues", "MyAds onAdFailedToLoad: Banner AdUnitId " + adView.getAdUnitId());
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
        Log.i("ContentValues", "MyAds buildBannerAd: " + adView.getAdUnitId());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        Log.i("ContentValues", "MyAds buildInterstitialAd: " + interstitialAd.getAdUnitId());
        // Reloading after close and after failure keeps a new interstitial loading for the next
        // show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        interstitialAdCounter = sharedPref.getInt("interstitial_ad_counter", 0);
    }

    /**
     * Only the 26 lower-case hint keys match; for example "a" gives true and "A" gives false.
     */
    public static boolean isHint(String key) {
        if (Arrays.asList(hintKeys).contains(key)) {
            return true;
        }

        return false;
    }

    /**
     * True for anything outside both arrays, such as "1", "-" or a two-letter string like "ab".
     */
    public static boolean notLetter(String key) {
        if (!Arrays.asList(keys).contains(key) && !Arrays.asList(hintKeys).contains(key)) {
            return true;
        }

        return false;
    }

    /**
     * Only index 0 maps to a game (MainGame.instance); every other index returns null.
     */
    public static Game getGame(int index){
        switch (index){
            case 0:
                return MainGame.instance;
        }
        return null;
    }

    /**
     * Only requests finalization and collection; the runtime may ignore both.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Looks up the last signed-in account lazily and caches it; while it stays null the lookup
     * repeats on each call.
     */
    public GoogleSignInAccount getAccount() {
        if (account == null) {
            account = GoogleSignIn.getLastSignedInAccount(this);
        }
        return account;
    }

    public void setAccount(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Sound is on unless "sound_settings" is stored as false. A player that is already playing is
     * rewound to the start instead of being started again, so rapid taps restart the same clip.
     */
    public void playSound(MediaPlayer mp){
        if (!sharedPref.getBoolean("sound_settings", true)) return;

        if (mp.isPlaying()) {
            mp.seekTo(0);
        } else {
            mp.start();
        }
    }

    public void vibrate(){
        if (!sharedPref.getBoolean("vibrate_settings", true)) return;

        // The effect-based call is required from API 26, and the plain duration overload is used
        // below that.
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    public void gotoAppStore(String strAppName)
    {
        String url;
        // use the Play Store app when installed, otherwise the web page
        try {
            // getPackageInfo throws when the Play Store package is absent, which selects the web
            // URL.
            getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://details?id=" + strAppName;
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + strAppName;
        }
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK.
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(rateIntent);
    }

    /**
     * Replaces rewardedAd with a new instance before loading and returns it. A failed load
     * recursively creates another, with no retry limit, and the old object is dropped.
     */
    public RewardedAd createAndLoadRewardedAd() {
        rewardedAd = new RewardedAd(this,
                getResources().getString(R.string.rewarded_video_ad_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                Log.i("ContentValues", "MyAds onRewardedAdLoaded: Rewarded ad loaded");
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
                Log.i("ContentValues", "MyAds onRewardedAdFailedToLoad: Failed to load reward ad. Error " + errorCode);
                // The nested call already assigns rewardedAd, so the setter stores that same
                // returned object again.
                setRewardedAd(createAndLoadRewardedAd());
            }

        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Same cycle as createAndLoadRewardedAd, but with the spin ad unit and its own field, so the
     * two ads load and retry independently.
     */
    public RewardedAd createAndLoadRewardedAdForSpin() {
        rewardedAdForSpin = new RewardedAd(this,
                getResources().getString(R.string.spin_rewarded_video_ad_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                Log.i("ContentValues", "MyAds onRewardedAdLoaded: Rewarded ad loaded");
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
                Log.i("ContentValues", "MyAds onRewardedAdFailedToLoad: Failed to load reward ad. Error " + errorCode);
                setRewardedAdForSpin(createAndLoadRewardedAdForSpin());
            }

        };
        rewardedAdForSpin.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAdForSpin;
    }

    /**
     * Does nothing without a signed-in account; the id is a string resource holding the
     * achievement id.
     */
    public void unlockAchievement(int achievementId) {
        if (getAccount() == null) return;

        AchievementsClient achievementsClient = Games.getAchievementsClient(this, getAccount());
        achievementsClient.unlock(getString(achievementId));
    }

    /**
     * Adds steps to an incremental achievement; it is skipped without an account, just like
     * unlockAchievement.
     */
    public void incrementAchievement(int achievementId, int steps) {
        if (getAccount() == null) return;

        AchievementsClient achievementsClient = Games.getAchievementsClient(this, getAccount());
        achievementsClient.increment(getString(achievementId), steps);
    }

    public MediaPlayer getIncorrectSound() {
        return mpIncorrect;
    }

    public MediaPlayer getCorrectSound() {
        return mpCorrect;
    }

    public MediaPlayer getTapKeySound() {
        return mpTapKey;
    }

    public MediaPlayer getReturnKeySound() {
        return mpReturnKey;
    }

    public int getHintCounter() {
        return hintCounter;
    }

    public void setHintCounter(int counter) {
        hintCounter = counter;
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        sharedPref.edit().putInt("hint_counter", hintCounter).commit();
    }

    public void setScore(int score) {
        this.score = score;
        sharedPref.edit().putInt("score", this.score).commit();
    }

    /**
     * Re-reads preferences on every call (default 0) and overwrites the cached field.
     */
    public int getScore() {
        score = sharedPref.getInt("score", 0);
        return score;
    }

    public void setHintPts(int hintPts) {
        this.hintPts = hintPts;
        sharedPref.edit().putInt("hint_pts", this.hintPts).commit();
    }

    public int getHintPts() {
        // On first run, before any setHintPts call, the starting amount comes from the
        // initial_hints integer resource.
        hintPts = sharedPref.getInt("hint_pts", getResources().getInteger(R.integer.initial_hints));
        return hintPts;
    }

    public void setNextRatingLevelCount(int level) {
        sharedPref.edit().putInt("next_rating", level).commit();
    }

    /**
     * Not cached; defaults to 30 when nothing was stored.
     */
    public int getNextRatingLevelCount() {
        return sharedPref.getInt("next_rating", 30);
    }

    public boolean isRated() {
        // Returns the value loaded in onCreate or last passed to setRated.
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
        sharedPref.edit().putBoolean("rated", this.rated).commit();
    }

    public int getRatingCounter() {
        return ratingCounter;
    }

    public void setRatingCounter(int ratingCounter) {
        this.ratingCounter = ratingCounter;
        sharedPref.edit().putInt("rating_counter", this.ratingCounter).commit();
    }

    public void loadAd(LinearLayoutCompat layout) {
        // A view can have only one parent, so the shared banner is detached from its previous
        // layout; addView would otherwise throw IllegalStateException.
        if (adView.getParent() != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }

        layout.addView(adView);
    }

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    public RewardedAd getRewardedAdForSpin() {
        return rewardedAdForSpin;
    }

    public void setRewardedAdForSpin(RewardedAd rewardedAdForSpin) {
        this.rewardedAdForSpin = rewardedAdForSpin;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public int getInterstitialAdCounter() {
        return interstitialAdCounter;
    }

    public void setInterstitialAdCounter(int count) {
        interstitialAdCounter = count;
        sharedPref.edit().putInt("interstitial_ad_counter", interstitialAdCounter).commit();
    }

    public void setLiked(boolean liked) {
        sharedPref.edit().putBoolean("liked", liked).commit();
    }

    public boolean isLiked() {
        // Read from preferences each time, with false as the default.
        return sharedPref.getBoolean("liked", false);
    }

    public final void addTestDevices() {
        // The fixed ids are copied into a mutable list and applied as the global ad request
        // configuration.
        List<String> list = Arrays.asList(
                "F85E19C06DC1E7BD7C4E68F71233764D",
                "D1FBF361B8AB285733CDEAC06BDFDEB2"
        );

        List<String> testDeviceIds = new ArrayList<>(list);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }
}

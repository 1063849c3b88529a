/*
 * Drives the home screen: it wires the menu buttons to other screens and to Play Games
 * leaderboards, achievements and saved games, and manages a card that offers a reward, added to
 * hint points, for installing another app. Campaign rows live in a local SQLite table that
 * CampaignRefresher creates and fills on every resume. The helpers here upsert, read and claim
 * those rows, and a non-null currentCampaign marks a tapped card so that the next resume can pay
 * its reward. Saving serializes an AppState into a Play Games snapshot, and loading reverses that,
 * replacing the level and campaign tables and the app's counters and preferences.
 */
package com.melvano.guessthepicture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.melvano.quizflags.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements Serializable {

    public Button btnPlay, btnHints;
    public ImageButton btnSettings;
    public ImageButton btnLeaderBoard, btnAchievements;
    public ImageButton btnSavedGames;
    public CardView cardCampaign;
    public ImageView imgCampaignLogo;
    public TextView tvCampaignRewards, tvCampaignInstallDesc;
    public TextView tvCloseCampaign;
    /**
     * Delay in milliseconds before the next reward toast. Each non-final claim pushes it 5000
     * later so that toasts don't overlap, and a final claim resets it to zero.
     */
    public int toastCampaignDelay = 0;
    /**
     * Like state seen at creation, so that onResume can reward a like that happened while the user
     * was on another screen.
     */
    public boolean liked = false;
    public App app;
    public ArrayList<Campaign> campaigns;
    /**
     * Set when the card is tapped and cleared by the close button or by claimReward. While it is
     * non-null, CampaignRefresher returns early and onResume checks whether to pay the reward.
     */
    public Campaign currentCampaign;
    /**
     * Assigned by CampaignRefresher, not in onCreate, so the campaign helpers below need the
     * refresher to have run at least once.
     */
    public SQLiteDatabase campaignDb;
    /**
     * Name of the snapshot that save and load open; it is replaced when the user picks or creates
     * a save.
     */
    public String currentSaveName = "snapshotTemp";

    public final void updateCampaign(Campaign c, boolean preserveDone) {
        // INSERT ... SELECT ... WHERE NOT EXISTS adds a row only when the package is absent. The
        // claimed flag taken from c counts only when preserveDone is true; otherwise a new row
        // starts unclaimed.
        String sql = "INSERT INTO campaigns SELECT ?, ?, ?, ?, ?, " +
                (preserveDone && c.claimed ? "1" : "0") + " as claimed " +
                "WHERE NOT EXISTS(SELECT * FROM campaigns WHERE package_name = ?)";
        campaignDb.execSQL(sql, new Object[]{c.packageName, c.InstallDesc, c.rewardAmount, c.rewardType, c.logoResourceName, c.packageName});
        // The UPDATE then overwrites the descriptive columns, never claimed. If the same package
        // appears twice, the later values win and the first claimed flag stays.
        sql = "UPDATE campaigns SET install_desc = ?, reward_amount = ?,reward_type = ?, resource_name = ?" +
                " WHERE package_name = ?";
        campaignDb.execSQL(sql, new Object[]{c.InstallDesc, c.rewardAmount, c.rewardType, c.logoResourceName, c.packageName});
    }
    /**
     * Callers pass packages already stored through updateCampaign, because getCampaignFromDb reads
     * the first row of the query and expects one to exist.
     */
    public final boolean isAppInstalledOrClaimed(String pkgName) {
        Campaign camp = getCampaignFromDb(pkgName);
        if (camp.claimed)
            return true;
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means the app is installed.
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            camp = getCampaignFromDb(pkgName);
            // An installed but unclaimed app is claimed here as a non-final reward, so its toast
            // takes part in the delay chain.
            claimReward(camp, false, camp.InstallDesc + " done!\n");
            return true;
        }
        return false;
    }
    public final void claimReward(final Campaign camp, boolean finalReward, final String extraMsg) {
        // The row is marked claimed before the toast and points are handled, so later refreshes
        // exclude this campaign.
        String sql = "UPDATE campaigns SET  claimed = 1 WHERE package_name = ?";
        campaignDb.execSQL(sql, new Object[]{camp.packageName});
        final MainActivity me = this;
        // The Handler posts to the calling thread's looper, and toastCampaignDelay is read at this
        // moment, before it is changed below. For example, two install claims in one refresh toast
        // at 0 and 5000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Reward
                Toast toast = Toast.makeText(me, extraMsg + "You earned " + camp.rewardAmount + " " + camp.rewardType + "!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                // Toast.getView can return null, in which case only the toast itself is centred,
                // not its text.
                TextView v = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
                if( v != null) v.setGravity(Gravity.CENTER);
                toast.show();
            }
        }, toastCampaignDelay);
        // The reset or increment happens after scheduling, so a final claim still waits out the
        // current delay and then restores zero for the next round.
        if (finalReward) {
            toastCampaignDelay = 0;
        } else {
            toastCampaignDelay += 5000;
        }
        app.setHintPts(app.getHintPts() + camp.rewardAmount);

        // Any claim dismisses a pending card at once, with no animation, and clears
        // currentCampaign so that the next refresh can pick again.
        if (currentCampaign != null) {
            currentCampaign = null;
            cardCampaign.setTranslationY(1000);
        }
    }

    public final Campaign getCampaignFromDb(String pkgName) {
        String sql = "SELECT * FROM campaigns WHERE package_name = ?";
        Cursor cur = campaignDb.rawQuery(sql, new String[]{pkgName});
        // The result of moveToFirst is ignored; parseCampaign reads whatever row the cursor is on,
        // which is why a matching row must already exist.
        cur.moveToFirst();
        Campaign campaign = parseCampaign(cur);
        cur.close();
        return campaign;
    }

    public final Campaign parseCampaign(Cursor cur) {
        Campaign c = new Campaign();
        c.packageName = cur.getString(cur.getColumnIndex("package_name"));
        c.InstallDesc = cur.getString(cur.getColumnIndex("install_desc"));
        c.rewardAmount = cur.getInt(cur.getColumnIndex("reward_amount"));
        c.rewardType = cur.getString(cur.getColumnIndex("reward_type"));
        c.logoResourceName = cur.getString(cur.getColumnIndex("resource_name"));
        // claimed is stored as a BIT column and read as an int; any value above zero counts as
        // claimed.
        c.claimed = cur.getInt(cur.getColumnIndex("claimed")) > 0;
        return c;
    }

    /**
     * Returns false and starts the interactive sign-in when no account is cached. The caller's
     * action is not retried; onActivityResult asks the user to try again.
     */
    public final boolean isLoggedIn() {
        GoogleSignInAccount account = app.getAccount();
        if (account == null) {
            Toast.makeText(MainActivity.this, "You need to sign-in first.", Toast.LENGTH_SHORT).show();

            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            // The extra Drive app-data scope is requested here and in onResume, alongside the
            // games sign-in, for the saved-games snapshots.
            builder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));

            GoogleSignInClient signInClient = GoogleSignIn.getClient(MainActivity.this, builder.build());
            startActivityForResult(signInClient.getSignInIntent(), 1);
            return false;
        }
        // Play Games popups are shown inside the gps_popup view of this layout.
        Games.getGamesClient(MainActivity.this, account).setViewForPopups(findViewById(R.id.gps_popup));
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from isLoggedIn, and 9009 from the saved-games picker. Results for
        // 9004 and 9003, the leaderboard and achievements screens, get nothing beyond the super
        // call.
        if (requestCode == 1) {
            GoogleSignInAccount acc = Auth.GoogleSignInApi.getSignInResultFromIntent(data).getSignInAccount();
            String err = Auth.GoogleSignInApi.getSignInResultFromIntent(data).getStatus().getStatusMessage();
            if (Auth.GoogleSignInApi.getSignInResultFromIntent(data).isSuccess()) {
                app.setAccount(acc);
                Games.getGamesClient(MainActivity.this, app.getAccount()).setViewForPopups(findViewById(R.id.gps_popup));
                Toast.makeText(MainActivity.this, "Sign-in successful! Try to open again.", Toast.LENGTH_SHORT).show();
            } else {
                // An empty status message is replaced with a generic one so the dialog never shows
                // blank.
                if (TextUtils.isEmpty(err))
                    err = "Unknown error occured. Please try again later.";
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(err)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        } else if (requestCode == 9009) {
            if (data != null) {
                try {
                    // Picking an existing save loads it into the app; choosing to add a new save
                    // writes the current progress under a fresh name.
                    if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                        SnapshotMetadata snapshotMetadata = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                        currentSaveName = snapshotMetadata.getUniqueName();
                        loadSnapshotToApp();
                    } else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                        // Create a new snapshot named with a unique string
                        String unique = new BigInteger(281, new Random()).toString(13);
                        // A random suffix gives each new save its own name, so creating one does
                        // not overwrite an earlier save.
                        currentSaveName = "snapshotTemp-" + unique;
                        openAndSaveSnapshot();
                    }
                } catch (Exception ex) {
                    // Any exception while reading the extras or starting the load or save is
                    // reported only as a short toast.
                    Toast.makeText(MainActivity.this, "Fatal error occurred. Exception: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // app must be set before any listener or onResume uses it, since nearly every handler here
        // goes through it.
        app = App.instance;
        setContentView(R.layout.activity_main);

        // Both are set before the first onResume, which runs CampaignRefresher and reads
        // currentCampaign.
        campaigns = new ArrayList<>();
        currentCampaign = null;

        final TextView tvVersionCode = findViewById(R.id.tv_version_code);
        tvVersionCode.setText("v37");
        btnPlay = findViewById(R.id.btnPlay);
        btnHints = findViewById(R.id.btnGetHints);
        btnSettings = findViewById(R.id.btnSettings);
        btnLeaderBoard = findViewById(R.id.btnLeaderboard);
        btnAchievements = findViewById(R.id.btnAchivements);
        btnSavedGames = findViewById(R.id.btnLoadSave);

        cardCampaign = findViewById(R.id.campaign_card);
        imgCampaignLogo = findViewById(R.id.campaign_logo);
        tvCampaignRewards = findViewById(R.id.campaign_reward);
        tvCampaignInstallDesc = findViewById(R.id.install_desc);
        tvCloseCampaign = findViewById(R.id.close_campaign);
        // The card starts 1000 px below its place. The refresher animates translationY to 0 to
        // show it, and closing animates it back to 1000.
        cardCampaign.setTranslationY(1000);



        btnPlay.setOnClickListener(new View.OnClickListener() {
            // A separate blocker per listener; when block() returns true, this click is ignored.
            private ClickBlocker blocker = new ClickBlocker();

            @Override
            public void onClick(View view) {
                if (blocker.block())
                    return;
                Intent intent = new Intent(MainActivity.this, LevelsActivity.class);
                intent.putExtra("GAME_TYPE", 0);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(0, 0);
            }
        });

        btnHints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These buttons disable themselves to stop repeat taps while the next screen
                // opens, and onResume enables them again.
                view.setEnabled(false);
                Intent intent = new Intent(MainActivity.this, HintStoreActivity.class);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(0, 0);
            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(0, 0);
            }
        });

        btnLeaderBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                // When signed out, isLoggedIn starts the sign-in screen. Returning from it runs
                // onResume, which re-enables this button.
                if (isLoggedIn()) {
                    Games.getLeaderboardsClient(MainActivity.this, app.getAccount())
                            .getLeaderboardIntent(getString(R.string.leaderboard_the_mvp))
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    startActivityForResult(intent, 9004);
                                }
                            });
                }
            }
        });

        btnAchievements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                if (isLoggedIn()) {
                    Games.getAchievementsClient(MainActivity.this, app.getAccount()).getAchievementsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    startActivityForResult(intent, 9003);
                                }
                            });
                }
            }
        });

        btnSavedGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the others, this button is never disabled. The picker lists up to 5 saves
                // and allows both adding and deleting.
                if (isLoggedIn()) {
                    Games.getSnapshotsClient(MainActivity.this, app.getAccount())
                            .getSelectSnapshotIntent("See My Saves", true, true, 5)
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    startActivityForResult(intent, 9009);
                                }
                            });
                }
            }
        });

        tvCloseCampaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is left in place and only currentCampaign is cleared, so the next
                // refresh is free to choose a new card.
                currentCampaign = null;
                cardCampaign.animate()
                        .translationY(1000)
                        .setDuration(2000)
                        .start();
            }
        });
        cardCampaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentCampaign stays set while the user is in the store. The following onResume
                // uses it to pay the reward once the app is found installed.
                currentCampaign = (Campaign) cardCampaign.getTag();
                app.gotoAppStore(currentCampaign.packageName);
            }
        });

        // The stored score is submitted on every creation when an account is already cached.
        if (app.getAccount() != null) {
            Games.getLeaderboardsClient(MainActivity.this, app.getAccount())
                    .submitScore(getString(R.string.leaderboard_the_mvp), app.getScore());
        }
        liked = app.isLiked();
    }

    @Override
    public void onResume() {
        // app.freeMemory runs before super.onResume.
        app.freeMemory();
        super.onResume();

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        builder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));
        GoogleSignInOptions signInOptions = builder.build();

        GoogleSignInClient signInClient = GoogleSignIn.getClient(MainActivity.this, signInOptions);
        // Silent sign-in completes asynchronously, so the rest of this method still sees the
        // previous account. The account is replaced only on success.
        signInClient.silentSignIn().addOnCompleteListener(
                MainActivity.this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            app.setAccount(task.getResult());
                        }
                    }
                });

        // The 5-hint bonus is given once, when the like state goes from false to true, because
        // liked is then set and never reset here.
        if ((!this.liked) && (app.isLiked())) {
            app.setHintPts(app.getHintPts() + 5);
            app.incrementAchievement(R.string.achievement_smart, 5);
            Toast toast = Toast.makeText(this, "You earned 5 hints", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            this.liked = true;
        }

        this.btnPlay.setEnabled(true);
        this.btnHints.setEnabled(true);
        this.btnSettings.setEnabled(true);
        this.btnLeaderBoard.setEnabled(true);
        this.btnAchievements.setEnabled(true);

        if (currentCampaign != null) {
            // Claiming the install reward above may already have cleared the current campaign.
            if (isAppInstalledOrClaimed(currentCampaign.packageName) && currentCampaign != null) {
                // finalReward true schedules this toast after any install toasts queued just above
                // and then resets the delay to zero.
                claimReward(currentCampaign, true, "");
            }
        }

        // Called on the UI thread, runOnUiThread runs the refresher at once, after the reward
        // check. By then a claimed campaign has already cleared currentCampaign and the refresher
        // proceeds.
        this.runOnUiThread(new CampaignRefresher(MainActivity.this));
    }

    /**
     * The snapshot holds the whole campaign table, a cover image and the score as its description.
     * The snapshot is opened, created if missing, under currentSaveName. Serialization and the
     * write happen in a continuation once the open finishes.
     */
    public final void openAndSaveSnapshot() {
        final Snackbar snack = Snackbar.make(btnSavedGames, "Saving current game...", Snackbar.LENGTH_INDEFINITE);
        snack.show();
        final AppState appState = new AppState();
        List<Campaign> campaigns = new ArrayList<>();
        String sql = "SELECT * FROM campaigns";
        Cursor cur = campaignDb.rawQuery(sql, null);
        while (cur.moveToNext()) {
            campaigns.add(parseCampaign(cur));
        }
        cur.close();
        appState.campaigns = campaigns;
        Resources r = getResources();
        Game mainGame = MainGame.instance;
        int resId = mainGame.lastSolvedImgRes;
        // Zero means no solved image is recorded. The latest done level by sub_level_no supplies
        // the cover, and the banner is used only if no level is done.
        if(resId == 0) {
            Cursor cSolved = mainGame.db.rawQuery("SELECT display_image FROM levels WHERE done = 1 ORDER BY sub_level_no DESC LIMIT 1", null);
            if(cSolved.getCount() == 0) {
                resId = R.drawable.aaa_banner; //fail-safe.
            } else {
                cSolved.moveToFirst();
                resId = mainGame.getImageResource(cSolved.getString(0));
            }
            cSolved.close();
        }
        // The cover is decoded before the asynchronous open, on the calling thread.
        final Bitmap image = BitmapFactory.decodeResource(r,
                resId);
        final String desc = "Score: " + app.getScore();

        // Start the task to fetch the current snapshot.
        final Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
                Games.getSnapshotsClient(MainActivity.this, app.getAccount()).open(currentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

        // This only updates the snackbar. The continuation still runs, and its getResult throws,
        // so nothing is written after a failed open.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("MainActivity", "Error", e);
                snack.setText("Save failed. ").setDuration(Snackbar.LENGTH_SHORT).show();
            }
        });

        task.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                        Snapshot snapshot = result.getData();
                        byte[] data;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            // AppState and everything it holds, including the Campaign list, must
                            // be Serializable. On NotSerializableException or another IOException,
                            // data is set to null.
                            ObjectOutputStream out = new ObjectOutputStream(bos);
                            out.writeObject(appState);
                            out.flush();
                            data = bos.toByteArray();
                        } catch (NotSerializableException e) {
                            Log.e("toByteArray", e.getMessage());
                            data = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            data = null;
                        } finally {
                            try {
                                bos.close();
                            } catch (IOException ex) {
                                // ignore close exception
                            }
                        }
                        MainActivity.this.writeSnapshot(snapshot, data, image, desc)
                                .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                    @Override
                                    public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                                        // The message view is reached through the snackbar's first
                                        // child to change the text of the snackbar already shown.
                                        TextView textView =  ((SnackbarContentLayout)((ViewGroup) snack.getView()).getChildAt(0)).getMessageView();
                                        textView.setText(task.isSuccessful() ? "Save complete. " : "Save failed. ");
                                        snack.setDuration(Snackbar.LENGTH_SHORT);
                                        snack.show();
                                    }});
                        // The byte[] result of this continuation is not used by anything; the
                        // outcome is reported only through the commit listener.
                        return null;
                    }
                });
    }
    /**
     * Loading runs in three steps: open the snapshot, read its bytes in a continuation, then
     * deserialize and apply them on success. The progress dialog is dismissed on either outcome.
     */
    public final void loadSnapshotToApp() {
        //Load snapshot here.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Loading snapshot...");
        // The account comes from GoogleSignIn.getLastSignedInAccount, not from app.getAccount as
        // in saving.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
                Games.getSnapshotsClient(MainActivity.this, GoogleSignIn.getLastSignedInAccount(this))
                        .open(currentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("MainActivity", "Error while opening Snapshot.", e);
            }
        });

        Task<byte[]> gettingBytesTask = task.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
            @Override
            public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                // If the open failed, getResult throws here, so gettingBytesTask fails and its
                // failure listener shows the error toast.
                Snapshot snapshot = task.getResult().getData();

                byte[] bytes = null;
                try {
                    bytes = snapshot.getSnapshotContents().readFully();
                } catch (IOException e) {
                    Log.e("MainActivity", "Error while reading Snapshot.", e);
                    // The task fails, and its failure listener tells the user.
                    throw e;
                }
                return bytes;
            }
        });
        gettingBytesTask.addOnCompleteListener(new OnCompleteListener<byte[]>() {
            @Override
            public void onComplete(@NonNull Task<byte[]> task) {
                // The complete listener dismisses the dialog whether reading succeeds or fails.
                progressDialog.dismiss();
            }
        });

        gettingBytesTask.addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // An empty snapshot, for example one just created by open with create set to true,
                // is reported and leaves the app untouched.
                if(bytes.length == 0) {
                    Toast.makeText(MainActivity.this, "Something went wrong. Snapshot data is empty. Please try again.", Toast.LENGTH_SHORT).show();
                } else {
                    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                    Object o = null;
                    ObjectInputStream in = null;
                    try {
                        in = new ObjectInputStream(bis);
                        o = in.readObject();
                    } catch (IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "Something went wrong while loading the game. Please try again.", Toast.LENGTH_SHORT).show();
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException ex) {
                            // ignore close exception
                        }
                    }
                    // o is still null after a failed read, and applyLoadedAppState returns at once
                    // for null.
                    applyLoadedAppState((AppState) o);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(MainActivity.this, "Something went wrong while loading the game. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }
    public final void applyLoadedAppState(@Nullable AppState o) {
        if(o == null) return;

        final ProgressDialog pd = ProgressDialog.show(this, "Applying snapshot data...");
        AppState loaded = o;
        // Saves with a versionCode above 37 are rejected before any state changes; 37 or lower is
        // applied.
        if(loaded.versionCode > 37) {
            Toast.makeText(this, "You must update your game to the latest version to load this content.", Toast.LENGTH_LONG).show();
            pd.dismiss();
            return;
        }
        app.setScore(loaded.score);
        app.setHintPts(loaded.hints);
        //Set all levels
        Game mainGame = MainGame.instance;
        List<Level> levels = loaded.levels;
        // The levels table is emptied and refilled from the save, so levels absent from the save
        // disappear.
        mainGame.db.execSQL("DELETE FROM levels");
        for (Level level : levels) {
            mainGame.insert(level, true);
        }
        app.setHintCounter(loaded.hintCounter);
        app.setInterstitialAdCounter(loaded.interstitialCounter);
        //Campaigns
        List<Campaign> campaigns =  loaded.campaigns;
        String sql = "DELETE FROM campaigns";
        campaignDb.execSQL(sql);
        for (Campaign c : campaigns) {
            // The table was just emptied, so every row is a fresh insert, and true keeps each
            // saved claimed flag.
            updateCampaign(c, true);
        }
        //close campaign
        tvCloseCampaign.performClick();

        // The close click has cleared currentCampaign, so the refresher does not return early. It
        // re-reads the raw list, keeping the restored claimed flags and adding any new campaigns
        // as unclaimed.
        this.runOnUiThread(new CampaignRefresher(MainActivity.this));

        app.setRated(loaded.isRated);
        app.setLiked(loaded.isLiked);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Each timer is written through its own editor with an asynchronous apply.
        sp.edit().putLong("next_spin", loaded.next15MinsSpin).apply();
        sp.edit().putLong("next_spin_daily", loaded.nextDailySpin).apply();
        sp.edit().putLong("next_spin_weekly", loaded.nextWeeklySpin).apply();
        app.setRatingCounter(loaded.rateUsCounter);
        app.setNextRatingLevelCount(loaded.nextRatingPopup);
        // Called last, after levels and preferences are restored, so the unlock is computed from
        // the loaded data.
        MainGame.instance.setLevelToUnlock();
        
        Toast.makeText(this, "Loading complete.", Toast.LENGTH_SHORT).show();
        pd.dismiss();
    }

    /**
     * The snapshot must come from a successful open. commitAndClose closes it, so it can't be
     * written again, and the returned task reports the result of the commit.
     */
    public final Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data,
                                                 Bitmap coverImage, String desc) {
        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(data);

        // Create the change operation.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(coverImage)
                .setDescription(desc)
                .build();

        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(this, app.getAccount());

        // Commit the operation.
        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }
}

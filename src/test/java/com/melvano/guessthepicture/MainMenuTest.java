/*
 * Drives MainActivity through the controller kept in menu, so tests can send the menu to the
 * background and bring it back as another screen would. Tests cover startup loading, the campaign
 * card that rewards installing another app, the one-time like bonus, sign-in and the Play Games
 * screens, and cloud save and load of AppState. signIn and account skip the sign-in screen and
 * pass a result holding an account straight to onActivityResult with request code 1. A fresh start
 * has 10 hints, score 0 and nine level rows.
 */
package com.melvano.guessthepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.melvano.quizflags.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class MainMenuTest extends AppTest {

    /**
     * Set by openMenu, which must run before backToMenu or any lifecycle step that uses it.
     */
    private ActivityController<MainActivity> menu;

    private MainActivity openMenu() {
        menu = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idle();
        return menu.get();
    }

    private void backToMenu() {
        // A full stop and restart, as when another activity covered the menu; the install and like
        // rewards below are granted on this way back.
        menu.pause().stop().restart().start().resume();
        idle();
    }

    private static void signIn(MainActivity a) {
        // Request code 1 matches the one the sign-in screen is started with.
        a.onActivityResult(1, Activity.RESULT_OK, account());
        idle();
    }

    private static Intent account() {
        return new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_ACCOUNT, new GoogleSignInAccount("me@example.com"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private IntentForResult clickForResult(MainActivity a, View button) {
        click(button);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void startLoadsLevelsAndShowsMainMenu() {
        MainActivity a = openMenu();
        // The label is the version code with a v in front.
        assertEquals("v37", text(a, R.id.tv_version_code));
        assertEquals("Play", a.btnPlay.getText().toString());
        assertEquals("Get hints", a.btnHints.getText().toString());
        for (View b : new View[]{a.btnPlay, a.btnHints, a.btnSettings, a.btnLeaderBoard, a.btnAchievements, a.btnSavedGames}) {
            assertTrue(b.isShown());
        }
        Cursor c = game.db.rawQuery("SELECT COUNT(*) FROM levels", null);
        c.moveToFirst();
        assertEquals(9, c.getInt(0));
        assertNotNull(app.mpCorrect);
        assertNotNull(app.mpIncorrect);
        assertNotNull(app.mpTapKey);
        assertNotNull(app.mpReturnKey);
        assertEquals(10, app.getHintPts());
    }

    @Test
    public void campaignCardOpensStoreAndInstallIsClaimedOnce() {
        MainActivity a = openMenu();
        // After 3000 ms the card has slid fully into view, with translationY 0; its tag holds the
        // Campaign it shows.
        idleFor(3000);
        assertEquals(0f, a.cardCampaign.getTranslationY(), 0f);
        Campaign shown = (Campaign) a.cardCampaign.getTag();
        assertEquals(shown.rewardAmount + " free hints ", text(a, R.id.campaign_reward));
        assertEquals(shown.InstallDesc, text(a, R.id.install_desc));

        // The store link is started from the application context and carries the package name as
        // its id parameter.
        click(a.cardCampaign);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(shown.packageName, store.getData().getQueryParameter("id"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = shown.packageName;
        // Once the package is installed and the menu comes back, the reward is paid: 10 +
        // rewardAmount. The campaign is marked claimed and the card moves on to another campaign.
        shadowOf(app.getPackageManager()).installPackage(installed);
        backToMenu();
        idleFor(5000);
        assertEquals(10 + shown.rewardAmount, app.getHintPts());
        assertEquals(shown.InstallDesc + " done!\nYou earned " + shown.rewardAmount + " hints!",
                ShadowToast.getTextOfLatestToast());
        assertTrue(a.getCampaignFromDb(shown.packageName).claimed);
        assertFalse(shown.packageName.equals(((Campaign) a.cardCampaign.getTag()).packageName));

        // A second return pays nothing more, since the campaign is already claimed.
        backToMenu();
        idleFor(5000);
        assertEquals(10 + shown.rewardAmount, app.getHintPts());
    }

    @Test
    public void closeLinkHidesCampaignCard() {
        MainActivity a = openMenu();
        // Closing the card clears currentCampaign and, after 2000 ms, leaves it out of view at
        // translationY 1000.
        click(a.cardCampaign);
        click(a.tvCloseCampaign);
        assertNull(a.currentCampaign);
        idleFor(2000);
        assertEquals(1000f, a.cardCampaign.getTranslationY(), 0f);
    }

    // The like page marks "liked" while the menu is in the back; the menu gives 5 hints once.
    @Test
    public void likedPageGivesFiveHintsOnce() {
        openMenu();
        menu.pause().stop();
        app.setLiked(true);
        menu.restart().start().resume();
        idle();
        // 10 + 5 = 15, and a second return leaves 15.
        assertEquals(15, app.getHintPts());
        assertEquals("You earned 5 hints", ShadowToast.getTextOfLatestToast());
        backToMenu();
        assertEquals(15, app.getHintPts());
    }

    @Test
    public void signInThenPlayGamesScreensOpen() {
        MainActivity a = openMenu();
        ShadowActivity sa = shadowOf(a);
        // Before sign-in, the leaderboard button shows a toast and starts the sign-in screen with
        // request code 1.
        IntentForResult signInScreen = clickForResult(a, a.btnLeaderBoard);
        assertEquals("You need to sign-in first.", ShadowToast.getTextOfLatestToast());
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signInScreen.intent.getAction());
        assertEquals(1, signInScreen.requestCode);

        // The result is delivered between pause and resume, as when coming back from the sign-in
        // screen.
        menu.pause();
        sa.receiveResult(signInScreen.intent, Activity.RESULT_OK, account());
        menu.resume();
        idle();
        assertEquals("Sign-in successful! Try to open again.", ShadowToast.getTextOfLatestToast());
        assertNotNull(app.getAccount());

        // Once signed in, the three buttons open their Play Games screens with request codes 9004,
        // 9003 and 9009.
        IntentForResult board = clickForResult(a, a.btnLeaderBoard);
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, board.intent.getAction());
        assertEquals(9004, board.requestCode);
        IntentForResult awards = clickForResult(a, a.btnAchievements);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, awards.intent.getAction());
        assertEquals(9003, awards.requestCode);
        IntentForResult saves = clickForResult(a, a.btnSavedGames);
        assertEquals(SnapshotsClient.ACTION_SELECT_SNAPSHOT, saves.intent.getAction());
        assertEquals(9009, saves.requestCode);
    }

    @Test
    public void signInResultWithoutAccountShowsError() {
        MainActivity a = openMenu();
        IntentForResult signInScreen = clickForResult(a, a.btnAchievements);
        // A canceled result with no account shows an error dialog and stores no account.
        shadowOf(a).receiveResult(signInScreen.intent, Activity.RESULT_CANCELED, new Intent());
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sign-in was cancelled.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(app.getAccount());
    }

    @Test
    public void cloudSaveThenLoadRestoresState() throws Exception {
        MainActivity a = openMenu();
        signIn(a);
        // Each value gets a distinct setting so the restore can be checked field by field.
        app.setScore(50);
        app.setHintPts(7);
        app.setHintCounter(2);
        game.db.execSQL("UPDATE levels SET done = 1 WHERE level_no = 1");
        app.sharedPref.edit().putLong("next_spin_daily", 12345L).commit();

        // Request 9009 with EXTRA_SNAPSHOT_NEW saves under currentSaveName, writing cover.png and
        // a data file that holds a serialized AppState into filesDir/snapshots/<name>.
        a.onActivityResult(9009, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        idle();
        String name = a.currentSaveName;
        File dir = new File(app.getFilesDir(), "snapshots/" + name);
        assertTrue(new File(dir, "cover.png").length() > 0);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "data")))) {
            assertEquals(50, ((AppState) in.readObject()).score);
        }

        // Everything is reset to different values, so only a real restore can bring the saved ones
        // back.
        app.setScore(0);
        app.setHintPts(1);
        app.setHintCounter(0);
        game.db.execSQL("UPDATE levels SET done = 0");
        app.sharedPref.edit().putLong("next_spin_daily", 1L).commit();
        // Metadata holding the saved name makes the same request code load that save instead.
        a.onActivityResult(9009, Activity.RESULT_OK,
                new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, new SnapshotMetadata(name)));
        idle();
        assertEquals("Loading complete.", ShadowToast.getTextOfLatestToast());
        assertEquals(50, app.getScore());
        assertEquals(7, app.getHintPts());
        assertEquals(2, app.getHintCounter());
        // All three level 1 rows are done again, so the solved count is 3 and levelToUnlock is
        // recomputed to 3.
        assertEquals(3, game.getSolvedCount());
        assertTrue(game.getLevel(1, 2).done);
        assertEquals(12345L, app.sharedPref.getLong("next_spin_daily", 0));
        assertEquals(3, game.levelToUnlock);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // A save that cannot be stored, and one that cannot be read back, are reported as failures.
    @Test
    public void failedSaveAndUnreadableSaveAreReported() throws Exception {
        MainActivity a = openMenu();
        signIn(a);
        File saves = new File(app.getFilesDir(), "snapshots");
        // A plain file named snapshots takes the place of the directory, so the save cannot be
        // written.
        assertTrue(saves.createNewFile());
        a.onActivityResult(9009, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        idle();
        assertEquals("Save failed. ", text(a, com.google.android.material.R.id.snackbar_text));

        // The file is replaced by a directory in which data is itself a directory, so the save
        // cannot be read.
        assertTrue(saves.delete() && new File(saves, "unreadable/data").mkdirs());
        a.onActivityResult(9009, Activity.RESULT_OK,
                new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, new SnapshotMetadata("unreadable")));
        idle();
        assertEquals("Something went wrong while loading the game. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // A save from a newer version is refused and its progress dialog does not stay open.
    @Test
    public void newerSaveIsRefused() {
        MainActivity a = openMenu();
        AppState newer = new AppState();
        // 38 is above the running app's version code, shown as v37, so the state is refused and
        // the score stays 0 and the hints stay 10.
        newer.versionCode = 38;
        newer.score = 999;
        newer.hints = 99;
        a.applyLoadedAppState(newer);
        idle();
        assertEquals("You must update your game to the latest version to load this content.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getScore());
        assertEquals(10, app.getHintPts());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse("progress dialog left open", dialog != null && dialog.isShowing());
    }
}

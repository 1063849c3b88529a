/*
 * End-to-end tests of the puzzle screen. Each test opens GameActivity with level extras, taps keys
 * and answer slots, and confirms helper dialogs. It then checks the slots, the keys' visibility,
 * App's hint and score counters, the levels table and any started intents. Helpers find a visible
 * key by its letter, read the slots of the answer lines, and press the positive button of the
 * latest AlertDialog. The assertions show each test starting at 10 hint points and a score of 0.
 * The first puzzle's answer is FRANCE, with its A already placed in slot 2.
 */
package com.melvano.guessthepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.melvano.quizflags.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class GameActivityTest extends AppTest {

    /** J4: keys fill the slots around the locked A; the right answer pays, is stored and shows the completed view. */
    @Test
    public void solvePuzzle() {
        GameActivity a = open(1, 1);
        assertEquals("A", text(slot(a, 2)));
        assertFalse(slot(a, 2).isEnabled());
        assertEquals("", text(slot(a, 0)));
        // Five letters fill the five empty slots in order, skipping locked slot 2, so FRNCE reads
        // back as FRANCE.
        type(a, "FRNCE");
        assertEquals("FRANCE", slots(a));
        // One solve of this puzzle adds 2 to a score that starts at 0.
        assertEquals(2, app.getScore());
        assertTrue(game.getLevel(1, 1).done);
        assertSame(a.findViewById(R.id.completed_layout), a.viewSwitcher.getCurrentView());
        assertEquals(View.VISIBLE, a.findViewById(R.id.score_nav_layout).getVisibility());
        assertEquals("France lies in Western Europe. Its capital is Paris.", a.flowTextView.getText().toString());
    }

    /** J15: signed in, a solve submits the score and unlocks and increments achievements. */
    @Test
    public void solveReportsToPlayGames() {
        app.setAccount(new GoogleSignInAccount("me@example.com"));
        type(open(1, 1), "FRNCE");
        // The reports are read back from the play_games SharedPreferences: the leaderboard holds
        // the score of 2, the starter achievement is unlocked and the fanatic achievement has one
        // step.
        SharedPreferences games = app.getSharedPreferences("play_games", 0);
        assertEquals(2, games.getLong("leaderboard:" + app.getString(R.string.leaderboard_the_mvp), 0));
        assertTrue(games.getBoolean("achievement_unlocked:" + app.getString(R.string.achievement_starter), false));
        assertEquals(1, games.getInt("achievement_steps:" + app.getString(R.string.achievement_fanatic), 0));
    }

    /** J4: a filled slot sends its letter back to its key; an empty slot tapped first takes the next key. */
    @Test
    public void slotTaps() {
        GameActivity a = open(1, 1);
        Button f = key(a, "F");
        // Tapping a key moves its letter into the first empty slot and hides the key.
        click(f);
        assertEquals("F", text(slot(a, 0)));
        assertEquals(View.INVISIBLE, f.getVisibility());
        click(slot(a, 0));
        assertEquals("", text(slot(a, 0)));
        assertEquals(View.VISIBLE, f.getVisibility());
        // Tapping empty slot 3 first sends the next key there rather than to slot 0, which is
        // still empty.
        click(slot(a, 3));
        click(key(a, "N"));
        assertEquals("N", text(slot(a, 3)));
        assertEquals("", text(slot(a, 0)));
    }

    /** checkAnswer: a full wrong answer vibrates and says so; 5 of 6 slots right is "almost good"; neither pays. */
    @Test
    public void wrongAnswers() {
        GameActivity a = open(1, 1);
        // ECNRF fills slots 0, 1, 3, 4 and 5, giving ECANRF, a full but wrong answer.
        type(a, "ECNRF");
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        // The vibrator shadow keeps the last vibration length, which must be 500 ms.
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        // Emptying the five open slots returns their keys, so the next typing starts again at slot
        // 0.
        for (int i : new int[]{0, 1, 3, 4, 5}) click(slot(a, i));
        // The bogus letter lands in slot 5, leaving F, R, A, N and C right: 5 of 6.
        type(a, "FRNC" + a.bogusKeys.get(0));
        assertEquals("Almost good :) Try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getScore());
        assertFalse(game.getLevel(1, 1).done);
    }

    /** checkAnswer: at the thresholds a solve gives a hint, shows the ad (counter reset) and asks for a rating. */
    @Test
    public void solveAtCounterThresholds() {
        // Each counter is preset so that this one solve reaches it. After the solve the hint
        // counter is back at 0 with one hint added (10 to 11), the ad counter is reset, a rating
        // dialog is showing, and the next rating level count rises from 5 to 30.
        app.setHintCounter(2);
        app.setInterstitialAdCounter(2);
        app.setRatingCounter(4);
        app.setNextRatingLevelCount(5);
        type(open(1, 1), "FRNCE");
        assertEquals("Awesome! You get new hint!", ShadowToast.getTextOfLatestToast());
        assertEquals(11, app.getHintPts());
        assertEquals(0, app.getHintCounter());
        assertEquals(0, app.getInterstitialAdCounter());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.like_it_btn));
        assertEquals(0, app.getRatingCounter());
        assertEquals(30, app.getNextRatingLevelCount());
    }

    /** checkAnswer: below the thresholds a solve only counts; the solve that unlocks level 2 gives 2 hints and the dialog. */
    @Test
    public void levelUp() {
        type(open(1, 1), "FRNCE");
        // Below the thresholds, the hint and ad counters simply reach 1 and no dialog opens; hints
        // stay at 10.
        assertEquals(10, app.getHintPts());
        assertEquals(1, app.getHintCounter());
        assertEquals(1, app.getInterstitialAdCounter());
        assertNull(ShadowDialog.getLatestDialog());
        type(open(1, 2), "UNITEDKINGDOM");
        // Solving sub-level 2 unlocks level 2: hints go from 10 to 12, and levelToUnlock moves on
        // to 3.
        assertEquals(12, app.getHintPts());
        TextView unlocked = ShadowDialog.getLatestDialog().findViewById(R.id.level_txt);
        assertEquals("Level 2 Unlocked", unlocked.getText().toString());
        assertEquals(3, game.levelToUnlock);
    }

    /** KeysGrid: one key per answer letter (none for "a", "-" or the enter mark), unique bogus keys, 16 or 24 keys. */
    @Test
    public void keysGrid() throws InterruptedException {
        // FRNCE is FRANCE without its locked A: 5 answer keys plus 11 bogus keys make 16.
        // GUINEABISSAU has 12 letters, plus 4 bogus keys.
        checkGrid(open(1, 1), 16, "FRNCE");
        checkGrid(open(3, 2), 16, "GUINEABISSAU");
        GameActivity car = open(3, 1);
        // 22 letters need the larger grid of 24, leaving 2 bogus keys.
        checkGrid(car, 24, "CENTRALAFRICANREPUBLIC");
        // More than 24 letters: a key for each and no bogus keys. The grid is first built on a
        // thread of its own, so that a grid that never ends fails here instead of hanging the run
        // (once the keys are counted, touching the screen's views from that thread throws).
        game.db.execSQL("UPDATE levels SET answer_row2 = 'REPUBLICOFCHAD' WHERE level_no = 3 AND sub_level_no = 1");
        // The level is read again, so KeysGrid sees the 28-letter answer written by the UPDATE.
        car.currentLevel = game.getLevel(3, 1);
        Thread grid = new Thread(() -> {
            try {
                car.new KeysGrid();
            } catch (RuntimeException notTheMainThread) {
            }
        });
        // As a daemon, the thread cannot keep the JVM running if the grid never finishes.
        grid.setDaemon(true);
        grid.start();
        // join waits at most 10 s. A thread still alive after that means KeysGrid has not
        // returned.
        grid.join(10000);
        assertFalse("grid built", grid.isAlive());
        // A fresh screen reads the changed row: 28 keys, every one an answer key.
        checkGrid(open(3, 1), 28, "CENTRALAFRICANREPUBLICOFCHAD");
    }

    /**
     * Sorts the grid into answer and bogus keys by each button's Key tag. Then it checks the grid
     * size, that the sorted answer-key letters equal the sorted expected letters, and that the
     * bogus letters are distinct and absent from the answer. split("") yields one string per
     * character, keeping repeats.
     */
    private static void checkGrid(GameActivity a, int size, String letters) {
        assertEquals(size, a.gridLayout.getChildCount());
        List<String> answer = new ArrayList<>();
        List<String> bogus = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Key k = (Key) a.gridLayout.getChildAt(i).getTag();
            (k.isAnswerKey ? answer : bogus).add(((Button) a.gridLayout.getChildAt(i)).getText().toString());
        }
        List<String> expected = new ArrayList<>(Arrays.asList(letters.split("")));
        Collections.sort(expected);
        Collections.sort(answer);
        assertEquals(expected, answer);
        // Size minus the letter count is the number of bogus keys. Comparing it with the size of a
        // set makes any repeated bogus letter fail.
        assertEquals(size - letters.length(), new HashSet<>(bogus).size());
        for (String b : bogus) assertFalse(b, letters.contains(b));
    }

    /** J5: a placed letter survives closing the screen; a solved puzzle reopens filled and completed. */
    @Test
    public void progressRestored() {
        // The controller is kept so the screen can be taken through pause, stop and destroy, after
        // which its progress must still be there.
        ActivityController<GameActivity> c = controller(1, 1);
        GameActivity a = c.get();
        // Slot 4 is FRANCE's C; tapping it while empty sends the C key there.
        click(slot(a, 4));
        click(key(a, "C"));
        c.pause().stop().destroy();
        GameActivity b = open(1, 1);
        assertEquals("C", text(slot(b, 4)));
        assertEquals("", text(slot(b, 0)));
        for (int i = 0; i < 16; i++) {
            Button k = (Button) b.gridLayout.getChildAt(i);
            if (((Key) k.getTag()).isAnswerKey) {
                // Only the C key was used, so it is the one answer key still hidden after the
                // restore.
                assertEquals(k.getText().toString().equals("C") ? View.INVISIBLE : View.VISIBLE, k.getVisibility());
            }
        }
        // FRNE fills the remaining slots 0, 1, 3 and 5 in order, completing and solving FRANCE.
        type(b, "FRNE");
        GameActivity d = open(1, 1);
        assertEquals("FRANCE", slots(d));
        assertSame(d.completedLayout, d.viewSwitcher.getCurrentView());
    }

    /** J6 Info #1: costs 1 hint, shows the clue, and stays bought after the screen is closed. */
    @Test
    public void infoHint() {
        ActivityController<GameActivity> c = controller(1, 1);
        GameActivity a = c.get();
        click(a.imbInfo1);
        // Info #1 asks for confirmation first; accepting it charges 1 hint, from 10 to 9.
        ok();
        assertEquals(9, app.getHintPts());
        assertEquals(View.VISIBLE, a.infoLayout.getVisibility());
        assertEquals("This country lies in Western Europe.", a.infoText.getText().toString());
        c.pause().stop().destroy();
        GameActivity b = open(1, 1);
        // Reopened, the clue shows on the tap alone, with no confirmation and no second charge.
        click(b.imbInfo1);
        assertEquals(View.VISIBLE, b.infoLayout.getVisibility());
        assertEquals(9, app.getHintPts());
    }

    /** J6 Expose: costs 2, sends placed letters back, and places one right letter locked and coloured as a hint. */
    @Test
    public void expose() {
        GameActivity a = open(1, 1);
        Button bogus = key(a, a.bogusKeys.get(0));
        // A bogus key is placed first, in slot 0, so the test can see Expose send it back.
        click(bogus);
        click(a.imbExpose);
        ok();
        // Expose costs 2: 10 to 8.
        assertEquals(8, app.getHintPts());
        assertEquals(View.VISIBLE, bogus.getVisibility());
        int filled = 0;
        // Only the five open slots are checked. Exactly one must hold its correct letter, marked
        // as a hint and drawn in the hint colour.
        for (int i : new int[]{0, 1, 3, 4, 5}) {
            TextView s = slot(a, i);
            if (text(s).isEmpty()) continue;
            filled++;
            AnswerField field = (AnswerField) s.getTag();
            assertEquals(field.correctValue, text(s));
            assertTrue(field.isHint);
            assertEquals(a.getResources().getColor(R.color.colorAccentHint), s.getCurrentTextColor());
        }
        assertEquals(1, filled);
    }

    /** J6 Delete: each use costs 2 and hides one bogus key; with none left the button is disabled. */
    @Test
    public void deleteUntilNoBogusKeyLeft() {
        // 100 points cover every Delete without running out.
        app.setHintPts(100);
        GameActivity a = open(1, 1);
        click(a.imbDelete);
        ok();
        assertEquals(98, app.getHintPts());
        assertEquals(1, hiddenKeys(a));
        assertTrue(a.imbDelete.isEnabled());
        // Ten more uses make 11 in all, one for each bogus key (16 keys minus 5 answer keys). They
        // cost 22, taking 100 to 78.
        for (int i = 1; i < 11; i++) {
            click(a.imbDelete);
            ok();
        }
        assertEquals(78, app.getHintPts());
        assertEquals(11, hiddenKeys(a));
        assertFalse(a.imbDelete.isEnabled());
    }

    /** J6 Solve: costs 8 and completes the puzzle. */
    @Test
    public void solveHelper() {
        GameActivity a = open(1, 1);
        click(a.imbSolve);
        ok();
        // Solve costs 8 (10 to 2) and scores the same 2 points as typing the answer.
        assertEquals(2, app.getHintPts());
        assertEquals(2, app.getScore());
        assertEquals("FRANCE", slots(a));
        assertTrue(game.getLevel(1, 1).done);
        assertSame(a.completedLayout, a.viewSwitcher.getCurrentView());
    }

    /** J6: with too few hints each helper offers the hint store instead and charges nothing. */
    @Test
    public void outOfHints() {
        // At 0 points, no helper can be afforded.
        app.setHintPts(0);
        GameActivity a = open(1, 1);
        for (ImageButton helper : new ImageButton[]{a.imbInfo1, a.imbExpose, a.imbDelete, a.imbSolve}) {
            click(helper);
            // The first ok() accepts the helper's own confirmation. The second accepts "Out of
            // hints!", which starts HintStoreActivity.
            ok();
            TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
            assertEquals("Out of hints!", title.getText().toString());
            ok();
            // getNextStartedActivity removes the intent from the queue, so each pass checks the
            // start caused by its own helper.
            assertEquals(HintStoreActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(0, app.getHintPts());
        // Only the locked A remains, so neither Expose nor Solve placed a letter.
        assertEquals("A", slots(a));
        assertEquals(0, hiddenKeys(a));
        assertEquals(View.INVISIBLE, a.infoLayout.getVisibility());
        assertFalse(game.getLevel(1, 1).done);
    }

    /** J7: the next arrow opens sub-level 2 in place of this one; swipes go both ways; past the end the screen closes. */
    @Test
    public void navigation() {
        GameActivity a = open(1, 1);
        // Sub-level 1 shows no previous arrow.
        assertEquals(View.INVISIBLE, a.imbPrevious.getVisibility());
        click(a.imbNext);
        assertOpened(a, 2);
        GameActivity b = open(1, 2);
        // A swipe from x 100 to 400 moves right and opens the previous sub-level. From 400 to 100
        // it moves left, and on sub-level 3 it closes the screen with nothing started.
        swipe(b, 100, 400);
        assertOpened(b, 1);
        GameActivity c = open(1, 3);
        swipe(c, 400, 100);
        assertTrue(c.isFinishing());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    /** J8: the wiki logo of a solved puzzle opens WebViewActivity on the article, titled by the level or its link. */
    @Test
    public void wikiLink() {
        // Marking all of level 1 done makes sub-level 2 a solved puzzle, so its wiki logo shows
        // without any typing.
        game.db.execSQL("UPDATE levels SET done = 1 WHERE level_no = 1");
        GameActivity a = open(1, 2);
        assertTrue(a.imgWikiLogo.isShown());
        click(a.imgWikiLogo);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://en.wikipedia.org/wiki/United_Kingdom", intent.getStringExtra("URL"));
        assertEquals("United Kingdom", intent.getStringExtra("TITLE"));
        GameActivity france = open(1, 1);
        click(france.imgWikiLogo);
        assertEquals("France", shadowOf(france).getNextStartedActivity().getStringExtra("TITLE"));

        // The intent from the click starts WebViewActivity, to check that the title and address
        // arrive on the other side.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("United Kingdom", ((TextView) web.findViewById(R.id.title_txt)).getText().toString());
        assertEquals("http://en.wikipedia.org/wiki/United_Kingdom", shadowOf(web.webView).getLastLoadedUrl());
        // The back button goes through BackClickListener to onBackPressed, which finishes the
        // activity.
        click(web.findViewById(R.id.back_btn));
        assertTrue(web.isFinishing());
    }

    /** J9: the share dialog's generic option saves the screen to temp.png and sends it through the chooser. */
    @Test
    public void share() {
        GameActivity a = open(1, 1);
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        click(a.imbShare);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.share_txt));
        // The same policy object must be in place after sharing, so the share path leaves
        // StrictMode's VM policy as it was.
        assertSame(policy, StrictMode.getVmPolicy());
        File png = new File(a.getExternalCacheDir(), "temp.png");
        // A non-empty temp.png in the external cache directory shows the screen was saved.
        assertTrue(png.length() > 0);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The receiving app reads the picture through the app's file provider, by a granted link.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the content link returns a row whose SIZE matches the saved file, so the link
        // leads to that picture.
        try (Cursor shared = a.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(png.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /**
     * Starts GameActivity for the level and runs the looper. The controller is not kept, so the
     * screen cannot later be destroyed.
     */
    private GameActivity open(int level, int subLevel) {
        return start(GameActivity.class, extras(level, subLevel));
    }

    /**
     * Like open, but returns the controller so a test can drive later lifecycle steps.
     */
    private ActivityController<GameActivity> controller(int level, int subLevel) {
        Intent intent = new Intent(app, GameActivity.class).putExtras(extras(level, subLevel));
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, intent).setup();
        idle();
        return c;
    }

    /**
     * Presses the positive button of the latest dialog, then runs the work it posted. The dialog
     * must be an AppCompat AlertDialog, or the cast throws.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Reads only the first answer line; in the first puzzle, index 2 is the locked A.
     */
    private static TextView slot(GameActivity a, int index) {
        return (TextView) a.answerLine1.getChildAt(index);
    }

    /**
     * Joins every slot of every answer line in order. Empty slots add nothing, so an unsolved
     * first puzzle reads just "A".
     */
    private static String slots(GameActivity a) {
        StringBuilder s = new StringBuilder();
        for (LinearLayoutCompat line : a.lineList) {
            for (int i = 0; i < line.getChildCount(); i++) {
                s.append(((TextView) line.getChildAt(i)).getText());
            }
        }
        return s.toString();
    }

    /** The visible, unused grid key showing this letter. */
    private static Button key(GameActivity a, String letter) {
        for (int i = 0; i < a.gridLayout.getChildCount(); i++) {
            Button b = (Button) a.gridLayout.getChildAt(i);
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(letter)) return b;
        }
        throw new AssertionError("no key " + letter);
    }

    private static void type(GameActivity a, String letters) {
        // One key per character; click runs idle after each tap.
        for (char c : letters.toCharArray()) click(key(a, String.valueOf(c)));
    }

    /** Hidden grid keys; each must be a deleted bogus key. */
    private static int hiddenKeys(GameActivity a) {
        int hidden = 0;
        for (int i = 0; i < a.gridLayout.getChildCount(); i++) {
            View b = a.gridLayout.getChildAt(i);
            // Placed keys are hidden too, so this count holds only while no letter has been typed.
            if (b.getVisibility() == View.VISIBLE) continue;
            hidden++;
            assertFalse(((Key) b.getTag()).isAnswerKey);
            assertTrue(((Key) b.getTag()).isDeleted);
        }
        return hidden;
    }

    /**
     * Sends a down and an up event on the scroll view at the same height, 100, differing only in
     * x. The direction of the x change picks previous or next.
     */
    private static void swipe(GameActivity a, float from, float to) {
        a.scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        a.scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 100, 0));
        idle();
    }

    /**
     * Checks that the screen started GameActivity for level 1 and the given sub-level and is
     * finishing, so the new screen takes its place.
     */
    private static void assertOpened(GameActivity a, int subLevel) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("LEVEL_NO", 0));
        assertEquals(subLevel, intent.getIntExtra("SUB_LEVEL_NO", 0));
        assertTrue(a.isFinishing());
    }
}

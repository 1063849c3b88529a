/*
 * Tests the level list screen, the sub-level grid and the extra levels screen against rows in the
 * shared game database. solve marks rows done before a screen starts, because the screens read
 * progress when they are built. text reads a TextView inside a given row of a RecyclerView. Some
 * tests also check sounds, vibration and click throttling.
 */
package com.melvano.guessthepicture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvano.quizflags.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LevelsTest extends AppTest {

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * The where text goes into the SQL as written.
     */
    private void solve(String where) {
        game.db.execSQL("UPDATE levels SET done = 1 WHERE " + where);
    }

    @Test
    public void listsLevelsWithProgressAndAnAdBetweenThem() {
        // One of Europe's three rows is solved, giving 1/3 and 33%.
        solve("level_no = 1 AND sub_level_no = 1");
        RecyclerView list = start(LevelsActivity.class, extras(0, 0)).recyclerView;
        // Four levels plus one ad make five items; the ad at position 3 pushes the fourth level,
        // Americas, to position 4.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Europe", text(list, 0, R.id.levelTextView));
        assertEquals("1/3", text(list, 0, R.id.progress_txv));
        assertEquals("33%", text(list, 0, R.id.progress_percent));
        // Asia needs two solved rows; with one solved, 2 - 1 = 1 is still missing.
        assertEquals("Answer 1 flags to unlock.", text(list, 1, R.id.unlock_text));
        assertTrue(row(list, 3) instanceof UnifiedNativeAdViewHolder);
        assertEquals("Americas", text(list, 4, R.id.levelTextView));
    }

    @Test
    public void lockedLevelVibratesAndShakesWithoutOpening() {
        LevelsActivity activity = start(LevelsActivity.class, extras(0, 0));
        View asia = row(activity.recyclerView, 1).itemView;
        // A click on a locked row still counts as handled: it shakes the row, plays the incorrect
        // sound and vibrates, but opens nothing even after idling.
        assertTrue(asia.performClick());
        assertNotNull(asia.getAnimation());
        assertTrue(app.mpIncorrect.isPlaying());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // The row after the ad opens its own level, and a double tap opens it once.
    @Test
    public void openLevelOpensItsSubLevelsOncePerDoubleTap() {
        // Solving every row of levels 1 to 3 leaves Americas unlocked.
        solve("level_no < 4");
        LevelsActivity activity = start(LevelsActivity.class, extras(0, 0));
        View americas = row(activity.recyclerView, 4).itemView;
        click(americas);
        click(americas);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubLevelsActivity.class.getName(), intent.getComponent().getClassName());
        // LEVEL_NO is the level number 4, not the row index, even though row 4 sits behind the ad.
        assertEquals(4, intent.getIntExtra("LEVEL_NO", 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After 1000 ms of clock time a new click opens the level again.
        idleFor(1000);
        click(americas);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void subLevelsShowPicturesChecksCountAndBanner() {
        solve("level_no = 1 AND sub_level_no = 2");
        // The test builds the screen through a controller so it can pause and resume it later.
        ActivityController<SubLevelsActivity> controller = Robolectric.buildActivity(SubLevelsActivity.class,
                new Intent(app, SubLevelsActivity.class).putExtras(extras(1, 0))).setup();
        idle();
        SubLevelsActivity activity = controller.get();
        // One solved row in level 1 makes the count 1.
        assertEquals("1 ×", activity.solveCountTxt.getText().toString());
        assertEquals(3, activity.adapter.getItemCount());
        int[] flags = {R.drawable.flag_france, R.drawable.flag_united_kingdom, R.drawable.flag_italy};
        for (int i = 0; i < 3; i++) {
            SubLevelGridAdapter.SubLevelViewHolder holder =
                    (SubLevelGridAdapter.SubLevelViewHolder) row(activity.recyclerView, i);
            assertEquals(flags[i], shadowOf(holder.imageView.getDrawable()).getCreatedFromResId());
            // Only the solved second picture shows the check and is dimmed to 0.6.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, holder.imvCheck.getVisibility());
            assertEquals(i == 1 ? 0.6f : 1f, holder.imageView.getAlpha(), 0);
        }
        // A solved picture's holder, reused for an unsolved one, shows it at full strength.
        SubLevelGridAdapter.SubLevelViewHolder reused =
                (SubLevelGridAdapter.SubLevelViewHolder) row(activity.recyclerView, 1);
        activity.adapter.onBindViewHolder(reused, 0);
        assertEquals(1f, reused.imageView.getAlpha(), 0);
        // The shared banner adView is placed in this screen's bottom_panel.
        assertSame(activity.findViewById(R.id.bottom_panel), app.adView.getParent());
        // Back from a puzzle the screen is built anew, and the banner moves into its new panel.
        controller.pause().resume();
        idle();
        assertSame(activity.findViewById(R.id.bottom_panel), app.adView.getParent());
        // The third picture opens GameActivity with LEVEL_NO 1 and the 1-based SUB_LEVEL_NO 3.
        click(row(activity.recyclerView, 2).itemView);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("LEVEL_NO", 0));
        assertEquals(3, intent.getIntExtra("SUB_LEVEL_NO", 0));
        click(activity.findViewById(R.id.back_btn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extraLevelsOpensAndGoesBack() {
        // The extra levels screen needs no extras, and its back button finishes it.
        ExtraLevelsActivity activity = start(ExtraLevelsActivity.class, null);
        click(activity.findViewById(R.id.back_btn));
        assertTrue(activity.isFinishing());
    }
}

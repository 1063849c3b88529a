/*
 * Tests the level database that MainGame fills from two raw resources. It covers row loading,
 * which columns survive a reload, migration to schema version 2, the lock rule and two letter
 * checks. Most tests use the shared game from AppTest. Others build extra MainGame instances with
 * newGame, which blocks until loading ends so that queries see loaded rows.
 */
package com.melvano.guessthepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvano.quizflags.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GameDataTest extends AppTest {

    /**
     * Builds a MainGame over the named database from the levels and data raw files. Passing "db"
     * reopens the database the shared game writes to, which progressSurvivesReload relies on.
     */
    private Game newGame(String dbName) throws InterruptedException {
        GameParam param = new GameParam();
        param.context = app;
        param.dbName = dbName;
        param.levelResId = R.raw.levels;
        param.subLevelResId = R.raw.data;
        Game g = new MainGame(param);
        // Callers query the game right after this returns, so loading must already be finished
        // here.
        waitForLoader(g);
        return g;
    }

    private static List<String> columns(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(levels)", null);
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
        c.close();
        return names;
    }

    // Each data line is one row; | becomes the enter mark; hint columns 8/7 feed hintText0/1.
    @Test
    public void loaderStoresShippedDataRowByRow() {
        Cursor c = game.db.rawQuery("SELECT COUNT(*) FROM levels", null);
        c.moveToFirst();
        // The data file holds nine sub-level rows across the four levels.
        assertEquals(9, c.getInt(0));
        // A two-row answer keeps the mark at the end of the first row, and the next row starts
        // without it; for (3,1) the split words begin at row 1.
        Level uk = game.getLevel(1, 2);
        assertEquals("UNITED\u21B4", uk.answerRow0);
        assertEquals("KINGDOM", uk.answerRow1);
        Level car = game.getLevel(3, 1);
        assertEquals("AFRICAN\u21B4", car.answerRow1);
        assertEquals("REPUBLIC", car.answerRow2);
        Level fr = game.getLevel(1, 1);
        // The lowercase a is stored as given; isHint below treats a lowercase letter as a hint
        // letter.
        assertEquals("FRaNCE", fr.answerRow0);
        assertEquals("This country lies in Western Europe.", fr.hintText0);
        assertEquals("Its capital is Paris.", fr.hintText1);
        assertEquals("France", fr.title);
        assertEquals(2, fr.rewardAmount);
        // levelItems keeps the order of the levels file, so index 1 is the second level.
        assertEquals(4, game.getLevelList().size());
        assertEquals("Asia", game.levelItems.get(1).name);
    }

    // A reload rewrites the content from the file but keeps done and game_state.
    @Test
    public void progressSurvivesReload() throws InterruptedException {
        // Besides marking France solved with a saved state, this overwrites a content column so
        // the reload's effect on each kind can be told apart.
        game.db.execSQL("UPDATE levels SET done = 1, game_state = '{\"s\":1}', answer_row0 = 'X'"
                + " WHERE level_no = 1 AND sub_level_no = 1");
        Game again = newGame("db");
        Level fr = again.getLevel(1, 1);
        assertTrue(fr.done);
        assertEquals("{\"s\":1}", fr.gameState);
        assertEquals("FRaNCE", fr.answerRow0);
        // Only the France row is done, so the solved count is 1.
        assertEquals(1, again.getSolvedCount());
        assertFalse(again.getLevel(1, 2).done);
    }

    @Test
    public void migrationsEndAtVersionTwo() throws InterruptedException {
        // A new database name starts empty, so the loader creates the schema itself.
        Game fresh = newGame("fresh");
        assertEquals(2, fresh.getDbVersion());
        assertTrue(columns(fresh.db).containsAll(List.of("title", "credits", "credits_link")));

        // Hand-builds the 14-column version 1 table; SQLite keeps the schema version in
        // user_version, so setting 1 makes the loader see a version 1 database.
        SQLiteDatabase old = app.openOrCreateDatabase("v1", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE levels (level_no INT,sub_level_no INT, answer_row0 VARCHAR,"
                + " answer_row1 VARCHAR, answer_row2 VARCHAR, display_image VARCHAR, reward_amount INT,"
                + " hint_text0 VARCHAR, hint_text1 VARCHAR, info VARCHAR, link VARCHAR,"
                + " game_state VARCHAR, done bit, title VARCHAR)");
        old.execSQL("PRAGMA user_version = 1");
        old.close();
        Game migrated = newGame("v1");
        assertEquals(2, migrated.getDbVersion());
        List<String> cols = columns(migrated.db);
        // 14 old columns plus credits and credits_link give 16; title already existed, so
        // migration adds only those two.
        assertEquals(16, cols.size());
        assertTrue(cols.containsAll(List.of("title", "credits", "credits_link")));
        // A Japan title at (2,1) shows the migrated table was also filled from the data file.
        assertEquals("Japan", migrated.getLevel(2, 1).title);
    }

    // A level is locked while solved < required; levelToUnlock is the first locked one, 0 when none.
    @Test
    public void lockRuleAndLevelToUnlock() {
        // isLocked is asked again after the UPDATE without any reload, so it reflects the database
        // at call time; levelToUnlock is a stored field that changes only through
        // setLevelToUnlock.
        LevelItem asia = game.getLevelList().get(1);
        assertFalse(game.levelItems.get(0).isLocked());
        assertTrue(asia.isLocked());
        assertEquals(2, game.levelToUnlock);

        // Two solved Europe rows meet Asia's requirement, so the first locked level becomes 3.
        game.db.execSQL("UPDATE levels SET done = 1 WHERE level_no = 1 AND sub_level_no < 3");
        assertFalse(asia.isLocked());
        game.setLevelToUnlock();
        assertEquals(3, game.levelToUnlock);

        game.db.execSQL("UPDATE levels SET done = 1");
        game.setLevelToUnlock();
        assertEquals(0, game.levelToUnlock);
    }

    @Test
    public void hintAndNotLetterRules() {
        assertTrue(App.isHint("a"));
        assertFalse(App.isHint("A"));
        assertFalse(App.notLetter("a"));
        assertFalse(App.notLetter("Z"));
        assertTrue(App.notLetter("7"));
        assertTrue(App.notLetter("-"));
        assertTrue(App.notLetter("\u21B4"));
    }
}

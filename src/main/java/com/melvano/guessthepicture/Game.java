/*
 * Keeps level data in a private SQLite database and fills it from two raw tab-separated resources,
 * one with sub-level rows and one with level headers. The constructor creates and migrates the
 * tables, then starts a thread that writes the sub-level rows, builds the LevelItem list by
 * joining each header line with per-level counts from the table, and picks the first locked level.
 * The constructor also calls setLevelToUnlock on the caller's thread. loadLevels and
 * setLevelToUnlock are synchronized on the instance, so the two threads take turns and the loader
 * thread's run, which comes after the sub-level rows are written, produces the final list. Queries
 * and parsing read the same levels table that the loader fills.
 */
package com.melvano.guessthepicture;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Manage Level's data. Its input is a tab-separated flat file that contains the levels in the ff format:
 *
 * levelNo requiredLevel name image
 */
public abstract class Game {

    public Context context;
    /**
     * Raw resource id of the level header file.
     */
    public int levelResId;
    /**
     * Raw resource id of the sub-level file that supplies rows for the levels table.
     */
    public int subLevelResId;
    public int lastSolvedImgRes = 0;
    public String gameThemeColor;
    /**
     * Number of the first locked level in header order, or 0 when none is locked.
     */
    public int levelToUnlock;

    public SQLiteDatabase db;
    /**
     * Replaced as a whole by loadLevels and null until the first load completes.
     */
    public ArrayList<LevelItem> levelItems;

    /**
     * Becomes true only after every sub-level line has been written to the table.
     */
    public boolean isDbReady = false;


    public Game(GameParam gameParam) {
        context = gameParam.context;
        levelResId = gameParam.levelResId;
        subLevelResId = gameParam.subLevelResId;
        gameThemeColor = gameParam.gameThemeColor;
        String dbName = gameParam.dbName;

        // MODE_PRIVATE keeps the database file private to the app.
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

        db.execSQL("CREATE TABLE IF NOT EXISTS levels_hdr (level_no INT,image_name VARCHAR,level_required INT,locked BIT)");

        // title, credits and credits_link are added by the migrations below, so they always come
        // after done. insert depends on this column order because it inserts values by position.
        db.execSQL("CREATE TABLE IF NOT EXISTS levels (level_no INT,sub_level_no INT, answer_row0 VARCHAR," +
                " answer_row1 VARCHAR, answer_row2 VARCHAR, display_image VARCHAR," +
                " reward_amount INT, hint_text0 VARCHAR, hint_text1 VARCHAR, info VARCHAR, link VARCHAR," +
                " game_state VARCHAR, done bit )");

        // The migrations chain. A new database reports version 0 and runs both steps in turn,
        // ending at version 2, because each check reads the version the step before it just wrote.
        if(getDbVersion() == 0){
            db.execSQL("PRAGMA user_version = 1");
            db.execSQL("ALTER TABLE levels ADD COLUMN title VARCHAR;");
        }

        if(getDbVersion() == 1){
            db.execSQL("PRAGMA user_version = 2");
            db.execSQL("ALTER TABLE levels ADD COLUMN credits VARCHAR;");
            db.execSQL("ALTER TABLE levels ADD COLUMN credits_link VARCHAR;");
        }




        // Sub-levels are loaded before levels, because loadLevels skips any level that has no rows
        // in the levels table yet. An IOException is rethrown unchecked, which ends this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadSubLevels();
                    loadLevels();
                    setLevelToUnlock();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();


        // Runs on the caller's thread alongside the loader thread. If it gets the lock first, it
        // loads levels itself and may see few or no rows, and then levelToUnlock may be 0 until
        // the loader thread recomputes it.
        setLevelToUnlock();

    }

    public final int getDbVersion() {

        Cursor cursor = null;
        try{

            cursor = db.rawQuery("PRAGMA user_version", null);
            if(cursor != null){
                cursor.moveToFirst();
                int version = cursor.getInt(0);
                return version;
            }
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return 0;

    }

    /**
     * The row must exist. The display image name stored in that row is then resolved to a drawable
     * id.
     */
    public final int getImageResource(int levelNo, int subLevelNo){
        Cursor cursor = db.rawQuery("SELECT display_image FROM levels WHERE level_no = " + levelNo + " AND sub_level_no = " + subLevelNo,null);
        cursor.moveToFirst();
        String displayImage = cursor.getString(cursor.getColumnIndex("display_image"));
        cursor.close();
        return getImageResource(displayImage);
    }

    /**
     * Returns null when no row matches the pair.
     */
    public Level getLevel(int levelNo, int subLevelNo) {
        Cursor cursor = db.rawQuery("SELECT * FROM levels "
                +" WHERE level_no = " + levelNo
                + " AND sub_level_no = " + subLevelNo ,null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();

        Level level = parseLevel(cursor);
        cursor.close();
        return level;
    }

    /**
     * The cursor must already be positioned on a row that has all columns, including title.
     * credits and credits_link are not read here.
     */
    public final Level parseLevel(Cursor cursor){
        Level level = new Level();
        level.levelNo = cursor.getInt(cursor.getColumnIndex("level_no"));
        level.subLevelNo = cursor.getInt(cursor.getColumnIndex("sub_level_no"));
        level.answerRow0 = cursor.getString(cursor.getColumnIndex("answer_row0"));
        level.answerRow1 =	cursor.getString(cursor.getColumnIndex("answer_row1"));
        level.answerRow2 =	cursor.getString(cursor.getColumnIndex("answer_row2"));
        level.displayImg =	cursor.getString(cursor.getColumnIndex("display_image"));
        level.rewardAmount = cursor.getInt(cursor.getColumnIndex("reward_amount"));

        level.hintText0 = cursor.getString(cursor.getColumnIndex("hint_text0"));
        level.hintText1 = cursor.getString(cursor.getColumnIndex("hint_text1"));
        level.info = cursor.getString(cursor.getColumnIndex("info"));
        level.link = cursor.getString(cursor.getColumnIndex("link"));

        level.gameState = cursor.getString(cursor.getColumnIndex("game_state"));
        level.done = cursor.getInt(cursor.getColumnIndex("done")) > 0;

        level.title = cursor.getString(cursor.getColumnIndex("title"));
        return level;
    }

    /**
     * Counts solved rows across all levels, not within one level.
     */
    public int getSolvedCount() {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM levels WHERE done = 1" ,null);
        cursor.moveToFirst();

        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Makes one extra query per row to resolve its image. The order is whatever SQLite returns,
     * since there is no ORDER BY.
     */
    public ArrayList<SubLevelItem> getSubLevelList(int levelNo) {
        ArrayList<SubLevelItem> subLevels = new ArrayList<SubLevelItem>();
        Cursor cursor = db.rawQuery("SELECT level_no, sub_level_no, done FROM levels WHERE level_no = " + levelNo ,null);

        while (cursor.moveToNext()) {
            int subLevelNo = cursor.getInt(cursor.getColumnIndex("sub_level_no"));
            boolean done = cursor.getInt(cursor.getColumnIndex("done")) > 0;

            int resId = getImageResource(levelNo, subLevelNo);
            subLevels.add(new SubLevelItem(subLevelNo, resId, done));
        }
        cursor.close();

        return subLevels;

    }

    /**
     * Re-reads the header resource on every call. If reading fails, the previous list is returned,
     * which is null if no load has succeeded yet.
     */
    public ArrayList<LevelItem> getLevelList() {
        try {
            loadLevels();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return levelItems;
    }

    /**
     * Loads levels first when none are present, then takes the first locked item in file order. An
     * empty list leaves the value at 0.
     */
    public synchronized void setLevelToUnlock() {
        if(levelItems == null || levelItems.size() == 0){
            getLevelList();
        }

        for(LevelItem item : levelItems){
            if(item.isLocked()){
                levelToUnlock = item.levelNo;
                return;
            }
        }

        levelToUnlock = 0;
    }

    /**
     * Reads the sub-level file and inserts each row into the levels table,
     * then updates the stored row with the file's data.
     * @throws java.io.IOException
     */

    private void loadSubLevels() throws IOException {
        // Each line needs at least 11 tab-separated columns, because indexes up to 10 are read.
        // The row-length check below skips only lines with fewer than 2 columns.
        InputStream inputStream = context.getResources().openRawResource(subLevelResId);
        BufferedReader in=
                new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            while ((line = in.readLine()) != null)
            {
                String[] columnArr = TextUtils.split(line, "\t");

                if(columnArr.length < 2) continue;

                Level level = new Level();
                // Control and format characters are removed before parsing, so an invisible mark
                // such as a byte-order mark on the first line does not make parseInt fail.
                level.levelNo = Integer.parseInt( columnArr[0].replaceAll("\\p{C}", "") );
                level.subLevelNo = Integer.parseInt( columnArr[1].replaceAll("\\p{C}", "") );
                // Every '|' in an answer row is stored as the character U+21B4.
                level.answerRow0 = columnArr[2].replace("|", "\u21B4");
                level.answerRow1 = columnArr[3].replace("|", "\u21B4");
                level.answerRow2 = columnArr[4].replace("|", "\u21B4");
                level.displayImg = columnArr[5];
                level.rewardAmount = Integer.parseInt(columnArr[6]);
                // The hint columns are read in reverse: hintText0 comes from index 8 and hintText1
                // from index 7. Index 11 is not read, and index 12, when present, is the title.
                level.hintText0 = columnArr[8];
                level.hintText1 = columnArr[7];
                level.info = columnArr[9];
                level.link = columnArr[10];
                level.title = "";

                if(columnArr.length > 12){
                    level.title = columnArr[12];
                }

                // New rows are written with an empty game state and done = 0. The update then
                // refreshes only the content columns, so saved progress in game_state and done
                // survives every reload of the file.
                boolean isInserted = insert(level, false);
                update(level);

                // insert returns false only when an exception was raised. A row that already
                // exists inserts nothing but still counts as success.
                if(!isInserted)
                    Log.e("Constraints", "unable to add word: " + level.displayImg);
            }
        } finally {
            in.close();
        }

        isDbReady = true;

    }

    /**
     * INSERT ... SELECT ... WHERE NOT EXISTS adds a row only when no row with the same level and
     * sub-level numbers exists, so repeated loads leave one row per pair. Values go in by
     * position, in the table's column order. Single quotes are doubled in the hint, info, link,
     * title and credits texts.
     */
    public final boolean insert(Level level, boolean setInitialState) {

        try{

            // When setInitialState is false, the row gets an empty game state and done = 0; when
            // true, it takes the values from the Level.
            String gameState = "'" + (setInitialState ? level.gameState : "") + "'";
            String isSolved = "," + (setInitialState && level.done ? "1" : "0");
            String stmt = "INSERT INTO levels " +
                    "SELECT  " +
                    " " + level.levelNo + "," +
                    " " +  level.subLevelNo + "," +
                    " '" + level.answerRow0 + "'," +
                    " '" + level.answerRow1 + "'," +
                    " '" + level.answerRow2 + "'," +
                    " '" + level.displayImg + "'," +
                    "'" + level.rewardAmount + "'," +
                    "'" + level.hintText0.replace("'", "''") + "'," +
                    "'" + level.hintText1.replace("'", "''") + "'," +
                    "'" + level.info.replace("'", "''") + "'," +
                    "'" + level.link.replace("'", "''") + "'," +
                    gameState  +
                    isSolved + "," +
                    "'" + level.title.replace("'", "''") + "' " +
                    ",'" + level.credits.replace("'", "''") + "' " +
                    ",'" + level.creditsLink.replace("'", "''") + "' " +
                    "WHERE NOT EXISTS (SELECT level_no FROM levels" +
                    " WHERE level_no = " + level.levelNo +
                    " AND sub_level_no = " + level.subLevelNo
                    + " )";

            Log.i("Constraints", "insert: " + stmt);
            db.execSQL(stmt);

            return true;
        } catch( Exception ex ){
            return false;
        }
    }

    /**
     * Overwrites the content columns of the matching row but never touches game_state or done.
     */
    public final void update(Level level) {
        db.execSQL("UPDATE levels SET"
                +" answer_row0 = '"
                + level.answerRow0
                +"',answer_row1 = '"
                + level.answerRow1
                +"',answer_row2 = '"
                + level.answerRow2
                +"',display_image = '"
                + level.displayImg
                +"',reward_amount = '"
                + level.rewardAmount
                +"',hint_text0 = '"
                + level.hintText0.replace("'", "''")
                +"',hint_text1 = '"
                + level.hintText1.replace("'", "''")
                +"',info = '"
                + level.info.replace("'", "''")
                +"',link = '"
                + level.link.replace("'", "''")
                +"', title = '"
                + level.title.replace("'", "''")
                + "' ,credits = '"
                + level.credits.replace("'", "''")
                + "' ,credits_link = '"
                + level.creditsLink.replace("'", "''")
                +"' "
                + " WHERE level_no = " + level.levelNo
                + " AND sub_level_no = " + level.subLevelNo);
    }

    /**
     * Runs one aggregate query per header line. For example, a level with 5 rows of which 2 are
     * done gives total 5 and completed 2. Header lines whose level has no rows are skipped.
     */
    public final synchronized void loadLevels() throws IOException{
        InputStream inputStream = context.getResources().openRawResource(levelResId);
        BufferedReader in=
                new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            // Filled locally and published whole, for readers on other threads. The constructor
            // and the loader thread take turns here, so the last list published is the newest.
            ArrayList<LevelItem> items = new ArrayList<LevelItem>();
            while ((line = in.readLine()) != null)
            {
                String[] columnArr = TextUtils.split(line, "\t");

                if(columnArr.length < 2) continue;

                // Column 0 is the level number and column 1 is the level required to unlock it.
                // The name and image columns are optional.
                int requiredLevel = Integer.parseInt(columnArr[1]);
                int levelNo = Integer.parseInt(columnArr[0]);
                String levelName = columnArr.length >= 3 ? columnArr[2] : "";
                String imgName = columnArr.length >= 4 ? columnArr[3] :  "";

                Cursor cursor = db.rawQuery("SELECT level_no, MIN(sub_level_no) AS sub1 , COUNT(*) AS total, SUM(done) as completed FROM levels WHERE level_no = "+levelNo+" GROUP BY level_no " ,null);
                if(cursor.getCount() <= 0) {
                    cursor.close();
                    continue;
                }

                cursor.moveToFirst();

                int firstSubLevelNo = cursor.getInt(cursor.getColumnIndex("sub1"));
                int subLevelCount = cursor.getInt(cursor.getColumnIndex("total"));
                int solvedCount = cursor.getInt(cursor.getColumnIndex("completed"));
                cursor.close();

                // The header's image name is used when it is given; otherwise the display image of
                // the level's lowest-numbered sub-level is used.
                int resId = !imgName.isEmpty() ?
                        getImageResource(imgName) : getImageResource(levelNo, firstSubLevelNo);
                LevelItem levelItem = new LevelItem(this, resId, levelNo, subLevelCount, solvedCount, requiredLevel);

                // An empty name leaves LevelItem's own value in place.
                if(!levelName.isEmpty()) levelItem.name = levelName;
                items.add(levelItem);
            }
            levelItems = items;
        } finally {
            in.close();
        }

    }

    /**
     * Looks up a drawable field by name through reflection and returns 0 when no such field can be
     * read.
     */
    public final int getImageResource(String name){
        try{
            return R.drawable.class.getField(name).getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return 0;
    }

}

/*
 * Describes one numbered level with its image, progress counts and unlock requirement; the display
 * name is derived from the number, e.g. 3 gives "Level 3".
 */
package com.melvano.guessthepicture;

public class LevelItem {
    public int levelNo;
    public String name;
    public int requirement;
    public int imageResource;
    public int completedLevels;
    public int totalLevels;
    public Game game;

    public LevelItem(Game game, int imageResource, int levelNo, int totalLevels, int completedLevels, int requirement) {
        this.game = game;
        this.imageResource = imageResource;
        this.levelNo = levelNo;
        this.totalLevels = totalLevels;
        this.completedLevels = completedLevels;
        this.requirement = requirement;
        this.name = "Level " + levelNo;
    }

    public int getLevelNo() {
        return levelNo;
    }

    /**
     * Locked while the game's solved count is below requirement, e.g. a requirement of 10 is
     * locked with 9 solved and open with 10; the check is re-evaluated on every call.
     */
    public boolean isLocked() {
        return game.getSolvedCount() < requirement;
    }
}

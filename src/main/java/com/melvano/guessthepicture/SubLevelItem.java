/*
 * Plain model for one sub-level cell: its number, picture resource id and completed flag, all set
 * by the constructor.
 */
package com.melvano.guessthepicture;

public class SubLevelItem {
    public int subLevelNo;
    public int imageResource;
    public boolean completed;

    public SubLevelItem(int subLevelNo, int imageResource, boolean completed) {
        this.subLevelNo = subLevelNo;
        this.imageResource = imageResource;
        this.completed = completed;
    }
}

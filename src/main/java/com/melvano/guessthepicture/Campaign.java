/*
 * Serializable, so a whole Campaign can be passed as one Serializable extra or Bundle value. Every
 * field is a String or a primitive, and claimed records whether the reward has been taken.
 */
package com.melvano.guessthepicture;

import java.io.Serializable;

/**
 * An app offered on the main menu card, with the reward for installing it.
 */
public class Campaign implements Serializable {
    public String packageName;
    public String InstallDesc;
    public int rewardAmount;
    public String rewardType;
    public String logoResourceName;
    public boolean claimed;
}

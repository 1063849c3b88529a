/*
 * Plain serializable data for one level: numbering, display image, three answer rows, two hint
 * texts and a reward amount; the credits fields default to empty strings, and other strings
 * default to null.
 */
package com.melvano.guessthepicture;

import java.io.Serializable;

public class Level implements Serializable {
    public int levelNo;
    public int subLevelNo;
    public String title;
    public String gameState;

    public String displayImg;
    public String credits = "";
    public String creditsLink = "";

    public String answerRow0;
    public String answerRow1;
    public String answerRow2;

    public String hintText0;
    public String hintText1;
    public String info;
    public String link;
    public boolean done;
    public int rewardAmount;
}

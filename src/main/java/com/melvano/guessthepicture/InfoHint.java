/*
 * Plain holder for a numbered clue text and its price in hints. The constructor sets locked to
 * true for every new instance.
 */
package com.melvano.guessthepicture;

/**
 * A clue behind an info button. It starts locked and is unlocked once paid for.
 */
public class InfoHint {
    public int number;
    public String info;
    public int cost;
    public boolean locked;

    public InfoHint(int number, String info, int cost) {
        this.number = number;
        this.info = info;
        this.cost = cost;
        this.locked = true;
    }
}

/*
 * Holds the mutable state of one puzzle round: two info hints, three action flags, the answer and
 * bogus key strings, rows of answer fields and the key grid, all starting empty or enabled.
 */
package com.melvano.guessthepicture;

import java.util.ArrayList;

public class GameState {

    public InfoHint info1;
    public InfoHint info2;

    public boolean exposeEnabled;
    public boolean deleteEnabled;
    public boolean solveEnabled;

    public ArrayList<String> answerKeys;
    public ArrayList<String> bogusKeys;

    public ArrayList<ArrayList<AnswerField>> answerLines;

    public ArrayList<Key> keysGrid;

    public GameState() {

        info1 = new InfoHint(1, "", 1);
        info2 = new InfoHint(2, "", 1);

        // A fresh round starts with all three actions available.
        exposeEnabled = true;
        deleteEnabled = true;
        solveEnabled = true;

        answerKeys = new ArrayList<>();
        bogusKeys = new ArrayList<>();

        answerLines = new ArrayList<>();

        keysGrid = new ArrayList<>();
    }

}

/*
 * Represents one selectable key with its text, a position index and three flags; the two
 * constructors differ only in whether the answer-key flag is supplied.
 */
package com.melvano.guessthepicture;

public class Key {
    public boolean isUsed;
    public String text;
    public int position;

    public boolean isAnswerKey;
    public boolean isDeleted;

    public Key(String text, int position) {
        this.text = text;
        this.position = position;

        isAnswerKey = false;
        isDeleted = false;
        isUsed = false;
    }

    /**
     * isDeleted and isUsed are not set here, so they keep Java's default of false.
     */
    public Key(String text, int position, boolean isAnswerKey) {
        this.text = text;
        this.position = position;
        this.isAnswerKey = isAnswerKey;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isUsed() {
        return isUsed;
    }
}

/*
 * Holds one answer slot: the letter entered, the expected letter, and which key filled it (-1 for
 * none); a slot is locked when it is a non-letter or was revealed by a hint.
 */
package com.melvano.guessthepicture;

public class AnswerField{
    public String value;
    public String correctValue;
    public int keyPosition;
    public boolean isNotLetter = false;
    public boolean isHint = false;

    public AnswerField(String value, String correctValue){
        this.value = value;
        this.correctValue = correctValue;
        this.keyPosition = -1;
    }

    public boolean getIsLocked(){
        return (isNotLetter || isHint);
    }

    public void setHint(boolean hinted) {
        this.isHint = hinted;
    }
}

/*
 * Keeps the most recently built Game in a static field, so code without a reference can reach it.
 * A second construction overwrites it.
 */
package com.melvano.guessthepicture;

/**
 * The game App creates at start-up; screens reach it through instance.
 */
public class MainGame extends Game {

    public static MainGame instance;

    public MainGame(GameParam gameParam) {
        super(gameParam);
        instance = this;
    }
}

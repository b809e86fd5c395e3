package com.dorvolio.live.util;

/**
 * Move notations.
 */
public class Notation {

    /**
     * The move as it travels, in coordinate notation (e2e4).
     */
    public static String live2coord(String move) {
        return move;
    }
}

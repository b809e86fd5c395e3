package com.dorvolio.live.util;

/**
 * Move notations.
 */
public class Notation {

    /**
     * The move as makeMove sends it ("e2-e4", "e7xd8=Q", "e2e4") in coordinate notation: the
     * squares, then the promotion piece, in lower case ("e2e4", "e7d8q").
     */
    public static String live2coord(String move) {
        return move.replaceAll("[-x=+#]", "").toLowerCase();
    }
}

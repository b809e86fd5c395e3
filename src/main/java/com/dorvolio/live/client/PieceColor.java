package com.dorvolio.live.client;

/**
 * Side of a player; UNDEFINED lets the server choose.
 */
public enum PieceColor {
    WHITE,
    BLACK,
    UNDEFINED
}

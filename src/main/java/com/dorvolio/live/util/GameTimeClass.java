package com.dorvolio.live.util;

/**
 * Time classes, by expected game length: Quick under 3 minutes, Blitz under 15, Standard the rest.
 */
public enum GameTimeClass {
    Quick,
    Blitz,
    Standard
}

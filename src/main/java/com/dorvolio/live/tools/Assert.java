/*
 * Throws IllegalArgumentException for a null value and otherwise returns without effect.
 */
package com.dorvolio.live.tools;

/**
 * Argument checks.
 */
public class Assert {

    public static void assertNotNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Value expected");
        }
    }
}

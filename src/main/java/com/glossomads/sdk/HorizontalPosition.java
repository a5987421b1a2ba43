/*
 * Three horizontal placements, declared left to right.
 */
package com.glossomads.sdk;

/** Horizontal position of a full-screen ad in landscape. */
public enum HorizontalPosition {
    LEFT,
    MIDDLE,
    RIGHT,
}

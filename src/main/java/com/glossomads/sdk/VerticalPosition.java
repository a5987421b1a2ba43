/*
 * Three vertical placements, declared top to bottom.
 */
package com.glossomads.sdk;

/** Vertical position of a full-screen ad in portrait. */
public enum VerticalPosition {
    TOP,
    MIDDLE,
    BOTTOM,
}

package com.glossomads.sdk;

/** Horizontal position of a full-screen ad in landscape. */
public enum c_2 {
    LEFT,
    MIDDLE,
    RIGHT,
}

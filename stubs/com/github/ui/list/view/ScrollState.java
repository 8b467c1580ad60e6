package com.github.ui.list.view;

/**
 * Stand-in for the ScrollState of android-observablescrollview (obfuscated in the app as
 * com.github.a.a.a.d): the direction of the last scroll, as int constants.
 */
public final class ScrollState {

    /** Not scrolled since the last touch. */
    public static final int STOP = 0;
    /** Content moved up (the scroll offset grew). */
    public static final int UP = 1;
    /** Content moved down (the scroll offset shrank). */
    public static final int DOWN = 2;

    private ScrollState() {
    }
}

package com.renrerex.home;

/**
 * Lets MainActivity pass its window focus changes on to the fragment it shows.
 */
public interface MyOnWindowFocusChangedListener {
    void onWindowFocusChanged(boolean hasFocus);
}

/*
 * Callbacks for scroll start, scroll state changes and a scroll amount.
 */
package com.github.ui.list.view;

public interface ScrollCallback {

    public void onScrollStarted();

    public void onScrollStateChanged(int scrollState);

    public void onScrolled(int scroll);

}

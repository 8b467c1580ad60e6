/*
 * Polls a CustomScrollView every 100 ms after a fling. Once the offset is unchanged between two
 * polls, it reports that offset with the scroll state and stops.
 */
package com.dralerex.android.ui.views;

final class ScrollEndChecker implements Runnable{

    final CustomScrollView scrollView;

    ScrollEndChecker(CustomScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        int scrollY = scrollView.getScrollY();
        if ((scrollView.lastScrollY - scrollY)== 0){
            // Has stopped
            scrollView.flingEndListener.onPositionChanged(scrollY, scrollView.getScrollState());
            // Removes any queued copy so that polling ends here.
            scrollView.removeCallbacks(scrollView.scrollEndChecker);
        } else {
            scrollView.lastScrollY = scrollView.getScrollY();
            scrollView.postDelayed(scrollView.scrollEndChecker, 100);
        }
    }
}

package com.dralerex.android.ui.fragments;

/**
 * Mechanism for {@link com.dralerex.android.ui.fragments.ExerciseBaseFragment} to inform their container Activity or
 * Fragment that an {@link com.dralerex.android.ui.views.CustomScrollView} or similar has stopped scrolling.
 */
public interface ExerciseFragmentScrollListener {
    void onScrollStopped(int position, int scrollY);

    /**
     * destY is the target offset, reported before the smooth scroll has finished.
     */
    void onScrollPositionChanged(int position, int destY);
}

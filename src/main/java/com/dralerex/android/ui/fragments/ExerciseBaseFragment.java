/*
 * Exercise page fragment that loads one exercise, keeps a scroll offset and snaps the scroll view
 * to either end of the header's collapse range. Arguments written by putArguments are read in
 * onActivityCreated, which also starts the loader. onLoadFinished stores the exercise, lets the
 * subclass react and reapplies the saved offset. Subclasses build and attach the content in
 * onViewCreated. Scroll stops and snapped offsets go to an ExerciseFragmentScrollListener taken
 * from the parent fragment or, failing that cast, the activity.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dralerex.android.R;
import com.dralerex.android.broadcast.ExerciseDetailLoader;
import com.dralerex.android.ui.views.CustomScrollView;
import com.dralerex.android.ui.views.ExerciseDetails;
import com.dralerex.android.ui.views.OnPositionChangedListener;
import com.dralerex.android.ui.widget.ExerciseSubLinearLayout;

/**
 * Base fragment for an exercise page. Hosts its content in a {@link CustomScrollView}, restores the scroll
 * position once the exercise is loaded and snaps the scroll to the header when scrolling stops.
 */
public abstract class ExerciseBaseFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,
        com.github.ui.list.view.ScrollCallback, ItemDeleteListener, OnPositionChangedListener {
    ExerciseFragmentScrollListener scrollListener;
    /**
     * Offset to restore, taken from the arguments, then replaced by saved state or by
     * onItemDeleted.
     */
    int scrollY;
    /**
     * Scroll range over which the header collapses: headerHeight minus defaultHeaderHeight, e.g.
     * 300 - 100 = 200.
     */
    int maxScroll;
    ExerciseDetails header;
    CustomScrollView scrollView;
    int position;
    private int headerHeight;
    private int defaultHeaderHeight;
    private ExerciseSubLinearLayout contentLayout;

    protected abstract ExerciseSubLinearLayout createContentLayout(LayoutInflater inflater, ViewGroup container);

    protected abstract void attachContent(ViewGroup container);

    protected abstract void onHeaderChanged();

    @Override
    public void onLoadFinished(Loader loader, Object exercise) {
        final ExerciseDetails newExercise = (ExerciseDetails) exercise;
        if (newExercise == null) {
            return;
        }

        // A loader that delivers an equal exercise again does not trigger onHeaderChanged or a
        // scroll reset.
        if (newExercise.equals(header)) {
            return;
        }

        header = newExercise;
        onHeaderChanged();

        restoreScroll();
    }

    private void restoreScroll() {
        log("restoreScroll scrollY = " + scrollY + " current scrollY = " + scrollView.getScrollY());

        // Posted so the offset is applied after the current layout pass instead of being clamped
        // by a not-yet-measured child.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.setScrollY(scrollY);
            }
        });
        /*
         Give the content enough height to reach the saved scroll position, and set the scroll Y
         position again after the next global layout.
         */
        scrollView.getChildAt(0).setMinimumHeight(scrollView.getHeight() + headerHeight - defaultHeaderHeight);
        ViewTreeObserver observer = scrollView.getViewTreeObserver();
        // One-shot listener: it removes itself on its first call, so the offset is reapplied and
        // reported once per load.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                log("OnGlobalLayoutListener scrollY = " + scrollY +
                        " current scrollY = " + scrollView.getScrollY());
                // removeOnGlobalLayoutListener exists only from Jelly Bean, so older platforms use
                // the deprecated name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.setScrollY(scrollY);
                        // Tells the container the offset this page ended at, so it can follow the
                        // restored position.
                        scrollListener.onScrollPositionChanged(position, scrollY);
                    }
                });
            }
        });
    }

    /**
     * Debug trace; the message is not written anywhere.
     */
    private void log(String message) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // The parent fragment is tried first; only a ClassCastException falls through to the
        // activity, and if that also fails attaching aborts.
        try {
            scrollListener = (ExerciseFragmentScrollListener) getParentFragment();
        } catch (ClassCastException e) {
            try {
                scrollListener = (ExerciseFragmentScrollListener) activity;
            } catch (ClassCastException e2) {
                throw new ClassCastException("The parent Fragment or hosting Activity must implement " +
                        "ExerciseFragmentScrollListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        scrollView = (CustomScrollView) view.findViewById(R.id.scrollView);
        if (scrollView == null) {
            throw new IllegalStateException("Unable to find a ScrollView with ID 'scrollView'");
        }
        // This fragment receives both the scroll callbacks and the fling-end callback, which lead
        // into onScrolled, onPositionChanged and onScrollStateChanged.
        scrollView.setScrollViewCallbacks(this);
        scrollView.setOnFlingEndListener(this);
        // Disable OverScroll
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The content becomes the scroll view's child, the one restoreScroll resizes through
        // getChildAt(0).
        contentLayout = createContentLayout(LayoutInflater.from(getActivity()), (ViewGroup) view);
        scrollView.addView(contentLayout);

        attachContent(contentLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before setHeaderHeight so maxScroll is computed from the real default
        // height.
        defaultHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.exercise_header_default);

        final Bundle args = getArguments();
        position = args.getInt("arg_position");
        scrollY = args.getInt("key_scroll_Y", 0);
        final int headerHeight = args.getInt("arg_header_height");
        // contentLayout already exists here because onViewCreated runs before onActivityCreated,
        // so the height reaches the content.
        setHeaderHeight(headerHeight);

        // Saved state wins over the argument value, so a recreated page returns to where the user
        // left it.
        if (savedInstanceState != null) {
            final int savedScrollY = savedInstanceState.getInt("key_scroll_Y", 0);
            scrollY = savedScrollY;
        }

        log("onActivityCreated mScrollY = " + scrollY + " headerHeight = " + headerHeight);

        // The arguments are passed on so onCreateLoader can read the exercise id.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live scroll position rather than the scrollY field, which may be stale.
        outState.putInt("key_scroll_Y", scrollView.getScrollY());
    }

    @Override
    public Loader<ExerciseDetails> onCreateLoader(int id, Bundle args) {
        return new ExerciseDetailLoader(getActivity(), args.getInt("arg_local_id"));
    }


    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The keys here must match those read in onActivityCreated, onCreateLoader and onItemDeleted.
     */
    public final void putArguments(int position, int exerciseId, int headerHeight, int scrollY) {
        Bundle args = new Bundle();
        args.putInt("arg_position", position);
        args.putInt("arg_local_id", exerciseId);
        args.putInt("arg_header_height", headerHeight);
        args.putInt("key_scroll_Y", scrollY);
        setArguments(args);
    }

    public final void setHeaderHeight(int newHeight) {
        headerHeight = newHeight;
        if (contentLayout != null) {
            contentLayout.setHeaderHeight(headerHeight);
        }

        // Recomputed on every call, so a new header height immediately changes the snap range.
        maxScroll = newHeight - defaultHeaderHeight;
        log("setHeaderHeight newHeight = " + newHeight + " mMaxScroll = " + maxScroll);
    }

    @Override
    public final void onItemDeleted(final int scrollY) {
        this.scrollY = scrollY;
        final Bundle args = getArguments();
        args.putInt("key_scroll_Y", scrollY);
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.setScrollY(ExerciseBaseFragment.this.scrollY);
                }
            });
        }
    }

    @Override
    public final void onScrolled(int newY) {
        // Scroll stops are only reported; snapping happens through onPositionChanged and
        // onScrollStateChanged.
        scrollListener.onScrollStopped(position, newY);
    }

    @Override
    public final void onPositionChanged(int scrollY, int newY) {
        snapToHeader(scrollY, newY);
    }

    @Override
    public final void onScrollStarted() {
    }

    @Override
    public final void onScrollStateChanged(int newY) {
        // Uses the view's current offset, whereas onPositionChanged receives it from the caller.
        final int scrollY = scrollView.getScrollY();
        snapToHeader(scrollY, newY);
    }

    private void snapToHeader(final int scrollY, final int newY) {
        // Snapping needs room to scroll in some direction and a scroll view taller than the
        // collapse range.
        boolean scrollable = (scrollView.canScrollVertically(-1) || scrollView.canScrollVertically(1)) && (scrollView
                .getHeight() > maxScroll);
        if (scrollable) {

            // Only a half-collapsed header snaps: with maxScroll 200, an offset of 50 snaps while
            // 0 and 200 stay put.
            if (scrollY > 0 && scrollY < maxScroll) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        final int destY;
                        // DOWN opens the header fully at 0; any other state collapses it to
                        // maxScroll.
                        if (com.github.ui.list.view.ScrollState.DOWN == newY) {
                            destY = 0;
                        } else {
                            destY = maxScroll;
                        }

                        scrollView.smoothScrollTo(0, destY);
                        // Reported right away with the target, before the smooth scroll finishes.
                        scrollListener.onScrollPositionChanged(position, destY);
                    }
                });
            }
        }
    }

}

package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.AnimationHelper;
import com.dralerex.android.ui.views.ScrollSlideGestureListener;

/**
 * Creates a subclass of {@link DragSortListFragment} that includes support for a collapsible
 * quick-return view.
 *
 * The subclass inflates a layout with the included quick-return view and provides access to the 
 * view and the {@link ScrollSlideGestureListener} that controls its animation.
 */
public abstract class QuickReturnListFragment extends DragSortListFragment {

    private ViewGroup quickReturnView;

    ScrollSlideGestureListener quickReturnController;

    /**
     * @return the resource id of a layout that includes a quick-return view ID'ed 'quick_return'.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_base_quickreturndraglistview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout must contain a ViewGroup with the id quick_return. A subclass whose
        // getLayoutResId returns a layout without one fails here.
        quickReturnView = (ViewGroup) getView().findViewById(R.id.quick_return);

        if (quickReturnView == null) {
            throw new IllegalStateException("Unable to find a quick-return ViewGroup with "
                    + "R.id.quick_return ID.");
        }

        getResources();
        quickReturnController = new ScrollSlideGestureListener(quickReturnView);

        final GestureDetector detector = new GestureDetector(getActivity(), quickReturnController);

        // feed list touches to the gesture detector without consuming them
        getDragSortListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // drag-sorts normally.
                return false;
            }
        });

        // Only first creation plays the rise-up animation; after a restore the view is shown
        // directly.
        if (savedInstanceState == null) {
            // animate the quick return in
            Animation slideUpAnimation = AnimationHelper.createRiseUpAnimation(getActivity(),
                    quickReturnView, true);
            quickReturnView.startAnimation(slideUpAnimation);
        } else {
            // show the quick return
            quickReturnController.show();
        }
    }

    @Override
    public void setListShown(boolean shown) {
        super.setListShown(shown);
        // Keeps the quick-return view in step with the list whenever the list is shown.
        refreshQuickReturn(shown);
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        super.setListShownNoAnimation(shown);
        refreshQuickReturn(shown);
    }

    @Override
    public final void onItemDragged(ListView listView, int originalPosition, int newPosition,
            long id) {
        super.onItemDragged(listView, originalPosition, newPosition, id);
        // After a drag the quick-return view is shown again, even if scrolling had hidden it.
        quickReturnController.show();
    }

    /**
     * Checks for an empty list and shows or hides the quick-return view, as needed.
     * 
     * @param shown the param as supplied by {@link #setListShown(boolean)}.
     */
    private void refreshQuickReturn(boolean shown) {
        // Nothing changes while the list is hidden. When it is shown, an empty list shows the
        // quick-return view and a non-empty list hides it.
        if (shown) {
            if (getListAdapter().isEmpty()) {
                quickReturnController.show();
            } else {
                quickReturnController.hide();
            }
        }
    }

    /**
     * Visibility changes only when it differs from the requested state. Hiding uses GONE, so the
     * view no longer takes up layout space.
     */
    protected final void setQuickReturnVisible(boolean visible) {
        int currentVisibility = quickReturnView.getVisibility();

        new StringBuilder("toggleQuickReturnVisibility visible = ").append(currentVisibility == View.VISIBLE);

        if (currentVisibility != View.VISIBLE && visible) {
            quickReturnView.setVisibility(View.VISIBLE);
        } else if (currentVisibility == View.VISIBLE && !visible) {
            quickReturnView.setVisibility(View.GONE);
        }
    }
}

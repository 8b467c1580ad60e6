/*
 * A list fragment base that switches between a progress view, the list and an empty container,
 * keeps the scroll position across pauses and saved state, and connects an optional search action
 * to the list's text filter. The layout must hold a ListView with android.R.id.list, and the
 * progress and android.R.id.empty views found in onViewCreated are then required by the show and
 * empty-view helpers, which throw IllegalStateException without them. Search state passes from
 * onSaveInstanceState through onActivityCreated into onCreateOptionsMenu, which reopens the search
 * item and replays the query once. Each adapter set here gets an observer that hides the progress
 * view when its data changes to a non-empty set.
 */
package com.dralerex.android.ui.fragments;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerex.android.AppBaseActivity;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.StepCallbacks;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.ObservingLoader;
import com.dralerex.android.ui.widget.CustomListView;

public abstract class BaseListFragment extends ListFragment implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, ObservingLoader {

    /**
     * Whether the list rather than the progress view is showing; both setListShown variants act
     * only when the requested state differs, so the initial false means progress is showing.
     */
    protected boolean listShown;
    protected ViewGroup emptyContainer;
    /**
     * First visible row captured on pause, or -1 for none; restoreScrollPosition ignores negative
     * values.
     */
    protected int previousPosition = -1;
    private View progressView;
    /**
     * Filled from saved state and consumed once by onCreateOptionsMenu, which clears this flag
     * after reopening the search.
     */
    private boolean searchOpen;
    private String searchValue;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Copy of the last adapter passed to setListAdapter; whether it was already non-null decides
     * if a new adapter forces the list visible.
     */
    ListAdapter adapter;

    /**
     * Subclasses may supply another layout, but it must still contain a ListView with
     * android.R.id.list or onCreateView throws.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_base_listview;
    }

    /**
     * Returns null by default; subclasses override to supply a filter.
     */
    @Override
    public String createIntentFilter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id check runs on the freshly inflated root, so a wrong layout fails at creation
        // rather than on the first getListView call.
        Integer layoutId = getLayoutResId();
        View root = inflater.inflate(layoutId, container, false);
        if ((ListView) root.findViewById(android.R.id.list) == null) {
            throw new IllegalStateException(
                    "Unable to find a ListView with android.R.id.list ID.");
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are optional here; a missing one only makes the helpers that need it throw
        // later.
        progressView = view.findViewById(R.id.progress);
        emptyContainer = (ViewGroup) view.findViewById(android.R.id.empty);
        if(emptyContainer!=null){
            // Registering the container lets the ListView itself show it whenever the adapter is
            // empty.
            getListView().setEmptyView(emptyContainer);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            searchOpen = savedInstanceState.getBoolean("search_open");
            searchValue = savedInstanceState.getString("search_value");
            // The saved row is taken only when an adapter already exists at this point; otherwise
            // previousPosition keeps its current value.
            if (getListAdapter() != null) {
                previousPosition = savedInstanceState.getInt("previous_position", -1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured here so the next setListShown call scrolls back to the same first row.
        previousPosition = getListView().getFirstVisiblePosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HeavyApplication.getBus(getActivity()).unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when -1, so the -1 default on restore applies only when the key is absent.
        outState.putInt("previous_position", this.previousPosition);
        if (searchMenuItem != null) {
            // Search keys are written only after the menu is built; when absent, getBoolean yields
            // false and getString yields null on restore.
            outState.putBoolean("search_open", searchMenuItem.isActionViewExpanded());
        }
        if (searchView != null) {
            outState.putString("search_value", searchView.getQuery().toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (getActivity() != null) {
            searchMenuItem = menu.findItem(R.id.action_search);
            if (searchMenuItem != null) {
                // getListView throws before the content view exists, so filtering is enabled only
                // when the view is present.
                if (getView() != null)
                    getListView().setTextFilterEnabled(true);
                MenuItemCompat.setOnActionExpandListener(searchMenuItem, this);
                // The cast requires the action_search item's action view to be a support
                // SearchView.
                searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
                searchView.setQueryHint(getString(R.string.enter_search_query));
                searchView.setOnQueryTextListener(this);
                // Expanding and then setting the query with submit true re-applies the filter
                // through this fragment's query listener; clearing the flag stops a later menu
                // rebuild from reopening search.
                if (searchOpen) {
                    MenuItemCompat.expandActionView(searchMenuItem);
                    searchView.setQuery(searchValue, true);
                    searchOpen = false;
                }
            }
        }
    }

    /**
     * Returns the listView as a CustomListView, or null if it isn't available.
     *
     * @return
     */
    @Nullable
    public final CustomListView getCustomListView() {
        // Any exception from ListFragment.getListView, such as when no content view exists yet, is
        // swallowed so callers get null instead.
        ListView lv = null;
        try {
            lv = super.getListView();
        } catch (Exception r) {
        }
        // The layout's list must be a CustomListView, otherwise this cast throws
        // ClassCastException.
        return lv != null ? ((CustomListView) lv) : null;
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter);
        // Read before the field is overwritten: the first call sees false and leaves visibility
        // alone, while replacing adapter a with b while listShown is false calls
        // setListShown(true).
        boolean existingAdapter = this.adapter != null;
        this.adapter = adapter;
        if (this.adapter != null) {
            // The observer reads the field rather than the adapter it was attached to, so it tests
            // the newest adapter's emptiness.
            this.adapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public final void onChanged() {

                    super.onChanged();
                    // The view check avoids getListView throwing when data changes after the view
                    // is destroyed.
                    final ListView listView = getView() != null ? getListView() : null;
                    if (listView != null && !BaseListFragment.this.adapter.isEmpty()) {
                        // Posting defers hideProgress to the list's message queue, after the
                        // current change dispatch.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                }
            });
        }
        if (listShown == false && existingAdapter) {
            setListShown(true);
        }
    }

    /**
     * Hides the listView/emptyContainer and shows/hides progress animating it.
     *
     * @param shown
     */
    @Override
    public void setListShown(boolean shown) {
        if (progressView == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // Runs even when the state does not change, so the list sits at the saved row before it
        // fades in.
        restoreScrollPosition();
        if (listShown != shown) {
            listShown = shown;
            final ListView listView = getListView();
            if (shown) {
                // Only alpha is animated here; both views keep their visibility, unlike
                // setListShownNoAnimation.
                progressView.animate().alpha(0);
                listView.animate().alpha(1);
            } else {
                progressView.animate().alpha(1);
                listView.animate().alpha(0);
                // Hidden while loading so the empty message does not appear together with
                // progress.
                if (emptyContainer != null) {
                    emptyContainer.setVisibility(View.GONE);
                }
            }
            // Replays the list's layout animation after each actual state change.
            scheduleListAnimation();
        }
    }

    /**
     * Hides the listView/emptyContainer and shows/hides progress without animation.
     *
     * @param shown
     */
    @Override
    public void setListShownNoAnimation(boolean shown) {
        if (progressView == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        restoreScrollPosition();
        if (listShown != shown) {
            listShown = shown;
            final ListView listView = getListView();
            if (shown) {
                progressView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                if (emptyContainer != null) {
                    emptyContainer.setVisibility(View.GONE);
                }
            }
            scheduleListAnimation();
        }
    }

    /**
     * Posting defers scheduleLayoutAnimation to the list's message queue so the children animate
     * on a later layout pass.
     */
    private void scheduleListAnimation() {
        final ListView listView = getListView();
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.scheduleLayoutAnimation();
                }
            });
        }
    }

    @Override
    public void setEmptyText(CharSequence text) {
        if (emptyContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Builds a large text with the app icon drawn above it; with no activity attached
            // nothing is replaced.
            TextView tv = new TextView(activity, null, android.R.attr.textAppearanceLarge);
            tv.setText(text);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heavy_icon_large_black, 0, 0);
            tv.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.padding_medium));
            // Clearing first keeps exactly one message in the container.
            emptyContainer.removeAllViews();
            emptyContainer.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Replaces the container's content with the given view and registers the container again as
     * the list's empty view.
     */
    protected final void setEmptyView2(View view) {
        if (emptyContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        emptyContainer.removeAllViews();
        emptyContainer.addView(view);
        getListView().setEmptyView(emptyContainer);
    }


    protected final void showEmptyButton(int drawableRes, @StringRes int messageRes, @StringRes int resId) {
        if (emptyContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // Cleared before the activity check, so with no activity the container is left empty.
        emptyContainer.removeAllViews();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // With attachToRoot true, inflate returns emptyContainer itself, so the lookups below
            // search the children just added.
            ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_empty_button, emptyContainer, true);
            TextView tv = (TextView) root.findViewById(R.id.empty_desc);
            tv.setText(messageRes);
            tv = (TextView) root.findViewById(R.id.empty_text);
            tv.setText(resId);
            // The drawable goes to the left of the button text; 0 means no drawable.
            tv.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEmptyButtonClick();
                }
            });
        }
        final ListView listView = getListView();
        if (listView != null) {
            // Empty-view registration is deferred to the list's message queue.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setEmptyView(emptyContainer);
                }
            });
        }
    }

    private void restoreScrollPosition() {
        // Needs a non-negative row, a live view and a non-empty adapter; with previousPosition 12
        // and 30 rows, row 12 is placed one divider height below the top.
        if (previousPosition >= 0 && getView() != null && getListAdapter() != null && !getListAdapter().isEmpty()) {
            ListView listView = getListView();
            listView.setSelectionFromTop(previousPosition, listView.getDividerHeight());
        }
    }

    /**
     * -1 turns off the next restore until onPause records a row again.
     */
    protected final void resetScrollPosition() {
        previousPosition = -1;
    }

    /**
     * Hook for the button added by showEmptyButton; does nothing by default.
     */
    public void onEmptyButtonClick() {
    }

    /**
     * Requires the layout to have supplied a progress view.
     */
    protected final void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * The fragment must be attached and its application must be a HeavyApplication.
     */
    public final void trackEvent(AnalyticsEvent event) {
        HeavyApplication app = (HeavyApplication) getActivity().getApplication();
        app.trackEvent(event);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // Returning true lets the search item expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Collapsing clears the text filter so the full list returns; returning true lets the
        // collapse proceed.
        scheduleListAnimation();
        getListView().clearTextFilter();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The layout animation is scheduled only while the search item is expanded.
        if (searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            scheduleListAnimation();
        }
        ListView lv = getListView();
        // TextUtils.isEmpty treats null and "" alike, so both clear the filter instead of
        // filtering on an empty string.
        if (TextUtils.isEmpty(newText)) {
            lv.clearTextFilter();
        } else {
            lv.setFilterText(newText.toString());
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        scheduleListAnimation();
        // Filtering already follows onQueryTextChange, so submit only animates and drops focus
        // from the search field.
        searchView.clearFocus();
        return true;
    }

    protected final boolean isSearchExpanded() {
        // False until onCreateOptionsMenu has found the search item.
        return searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem);
    }

    protected final String getSearchQuery() {
        // Null until the menu has been built.
        return searchMenuItem != null ? searchView.getQuery().toString() : null;
    }

    /**
     * Shows the host's done and discard actions wired to callbacks, or restores the title bar;
     * does nothing while detached, and the host must be an AppBaseActivity.
     */
    public final void setOverlay(boolean shown, StepCallbacks callbacks) {
        AppBaseActivity activity = (AppBaseActivity) getActivity();
        if(activity!=null){
            if (shown) {
                activity.showDoneDiscardActions(callbacks);
            } else {
                activity.restoreTitleBar();
            }
        }
    }

    /**
     * True only when attached and the host reports its done and discard actions as shown.
     */
    protected final boolean isHostReady() {
        AppBaseActivity host = (AppBaseActivity) getActivity();
        return host != null && host.isDoneDiscardShown();
    }

}

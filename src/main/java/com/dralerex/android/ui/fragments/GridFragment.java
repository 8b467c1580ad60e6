package com.dralerex.android.ui.fragments;

import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.ObservingLoader;
import com.dralerex.android.ui.widget.CustomGridView;
import com.dralerex.android.ui.widget.GridViewBase;
import com.dralerex.android.ui.widget.HeaderItem;
import com.dralerex.android.ui.widget.HeaderLayout;
import com.dralerex.android.ui.widget.WrappedListAdapter;

/**
 * Fragment that displays a {@link CustomGridView} with a progress view, an empty view and an optional search action.
 * Use {@link #setAdapter(ListAdapter)} to supply the items and override
 * {@link #onItemClick(android.widget.AdapterView, int, long)} to react to item clicks.
 */
public abstract class GridFragment extends BaseFragment implements MenuItemCompat.OnActionExpandListener,
																   SearchView.OnQueryTextListener, ObservingLoader {
	public CustomGridView gridView;
	/**
	 * Use {@link #setAdapter(ListAdapter)} to change the adapter.
	 */
	ListAdapter adapter;
	View progressView;
	ViewGroup emptyView;
	private boolean contentShown;
	public int previousPosition = AbsListView.INVALID_POSITION;

	// search-related
	private MenuItem searchItem;
	private SearchView searchView;
	/**
	 * Whether the search view was expanded before a configuration change. Restored in
	 * {@link #onActivityCreated(android.os.Bundle)} and applied in the options menu.
	 */
	private boolean searchOpenOnRestore;
	/**
	 * The query value that was typed into the search view. Restored in {@link #onActivityCreated(android.os.Bundle)}.
	 */
	private String searchQuery;

	/**
	 * Inflates the grid layout and wires up the grid, empty and progress views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_base_gridview, container, false);

		// Fails with a clear message if android.R.id.list is not a CustomGridView.
		try {
			gridView = (CustomGridView) root.findViewById(android.R.id.list);
		} catch (ClassCastException e) {
			throw new ClassCastException("Cannot use this class with a regular ListView.");
		}
		if (gridView == null) {
			throw new IllegalStateException("Unable to find a QuickReturnGridView with android.R.id.list ID.");
		}
		gridView.setOnItemClickListener(new GridItemClickListener(this));

		// The empty view is optional here, but setEmptyText requires it.
		emptyView = (ViewGroup) root.findViewById(android.R.id.empty);
		if (emptyView != null) {
			gridView.setEmptyView(emptyView);
		}

		progressView = root.findViewById(R.id.progress);
		return root;
	}

	/**
	 * Called when a grid item is clicked. No-op by default.
	 */
	protected void onItemClick(AdapterView<?> gridView, int position, long id) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			searchOpenOnRestore = savedInstanceState.getBoolean("search_open");
			searchQuery = savedInstanceState.getString("search_value");

			// The position is restored only if an adapter is already set; otherwise it stays
			// INVALID_POSITION.
			if (adapter != null) {
				previousPosition = savedInstanceState.getInt("previous_position", AbsListView.INVALID_POSITION);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (progressView != null && contentShown) {
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remembered so that setContentShown can return to the same first item.
		previousPosition = gridView.getFirstVisiblePosition();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		HeavyApplication.getBus(getActivity()).unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("previous_position", previousPosition);

		// These keys are written only after the menu is created; otherwise onActivityCreated reads
		// false and null.
		if (searchItem != null) {
			outState.putBoolean("search_open", searchItem.isActionViewExpanded());
		}
		if (searchView != null) {
			outState.putString("search_value", searchView.getQuery().toString());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (getActivity() != null) {
			searchItem = menu.findItem(R.id.action_search);
			if (searchItem != null) {
				gridView.setTextFilterEnabled(true);
				MenuItemCompat.setOnActionExpandListener(searchItem, this);
				searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
				searchView.setQueryHint(getString(R.string.enter_search_query));
				searchView.setOnQueryTextListener(this);

				// Reopens the search once after a restore. Passing true submits the query, and the
				// flag is cleared so later menu rebuilds do not reopen it.
				if (searchOpenOnRestore) {
					MenuItemCompat.expandActionView(searchItem);
					searchView.setQuery(searchQuery, true);

					searchOpenOnRestore = false;
				}
			}
		}
	}

	/**
	 * Set a new adapter to provide child views on demand.
	 */
	public final void setAdapter(ListAdapter adapter) {
		// Each call registers an observer on the new adapter. It hides the progress view, on the
		// grid's thread, once a change leaves the adapter non-empty.
		final boolean hadAdapter = this.adapter != null;
		this.adapter = adapter;

		gridView.setAdapter(this.adapter);

		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();

					final GridView gridView = GridFragment.this.gridView;
					if (gridView != null && !GridFragment.this.adapter.isEmpty()) {
						gridView.post(new Runnable() {
							@Override
							public void run() {
								progressView.setVisibility(View.GONE);
							}
						});
					}
				}
			});
		}

		if (!contentShown && !hadAdapter) {
			// First adapter while the content is not shown yet: hide the empty view.

			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Control whether the grid is being displayed. You can make it not displayed if you are waiting for the initial
	 * data to show in it. During this time the progress view is shown instead.
	 *
	 * @param shown If true, the grid view is shown; if false, the progress indicator.
	 */
	public final void setContentShown(boolean shown) {
		// The saved selection is reapplied on every call. Visibility and the layout animation
		// change only when the shown state actually changes.
		if (progressView == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}

		if (previousPosition >= 0) {
			gridView.setSelection(previousPosition);
		}

		if (contentShown != shown) {
			contentShown = shown;

			CustomGridView gridView = this.gridView;
			if (shown) {
				progressView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			} else {
				progressView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}

			scheduleGridAnimation();
		}
	}

	/**
	 * Schedules the master view to animate its items into place.
	 */
	private void scheduleGridAnimation() {
		final GridView gridView = this.gridView;
		// Does nothing before the grid view exists.
		if (gridView == null) {
			return;
		}

		// Posted so the animation runs after the pending layout.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				gridView.scheduleLayoutAnimation();
			}
		});
	}

	/**
	 * Change the text displayed by the empty view set with {@link GridView#setEmptyView(View)}. This must be set before
	 * the fragment is shown.
	 */
	public final void setEmptyText(CharSequence text) {
		if (emptyView == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}

		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// Replaces any earlier empty content, because removeAllViews runs before the new text
			// is added.
			TextView emptyTextView = new TextView(activity, null, android.R.attr.textAppearanceMedium);

			emptyTextView.setText(text);
			emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heavy_icon_large_black, 0, 0);
			emptyTextView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.padding_medium));

			emptyView.removeAllViews();
			emptyView.addView(emptyTextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
																		  FrameLayout.LayoutParams.WRAP_CONTENT,
																		  Gravity.CENTER));
		}
	}

	/**
	 * Set number of columns based on resources.
	 */
	protected final void setColumns() {
		int columns = getResources().getInteger(R.integer.gridview_columns);
		gridView.setNumColumns(columns);
	}

	/**
	 * Callback for when the empty view is clicked. No-op implementation.
	 */
	public void onEmptyViewClick() {
	}

	/**
	 * Adds an intro card as a header of the grid unless its flag has already been set. Dismissing the card sets the
	 * flag.
	 *
	 * @param flag          the persisted flag for this card
	 * @param iconRes       the icon to draw
	 * @param titleRes      the card title
	 * @param messageRes    the card message
	 * @param paddedLayout  true to use the padded layout, false to use the primary layout
	 * @param introVisible  a {@link Runnable} posted when the card is dismissed, or right away if there is no activity
	 * @return the card view, or null if no card was added
	 */
	public final View addIntroCard(final String flag, int iconRes, int titleRes, int messageRes,
								   final boolean paddedLayout, final Runnable introVisible) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			// Without an activity, the runnable is still posted, so the fragment's view must
			// exist.
			getView().post(introVisible);
			return null;
		}

		final AppPreferences prefs = AppPreferences.getInstance(activity);

		final SharedPreferences sp = prefs.preferences;
		// The card is shown only while the flag is false; a flag that was never stored counts as
		// false.
		if (!sp.getBoolean(flag, false)) {
			final LayoutInflater inflater = LayoutInflater.from(activity);
			final ViewGroup headerView = (ViewGroup) inflater.inflate(paddedLayout
					? R.layout.include_intro_card_pad : R.layout.include_intro_card,
																	  null);

			// Add the card as a fixed, non-selectable header of the grid
			final GridViewBase grid = gridView;
			final ListAdapter gridAdapter = grid.getAdapter();
			// A header can be added only before a plain adapter is set. An existing
			// WrappedListAdapter is notified so it picks up the header.
			if (gridAdapter != null && !(gridAdapter instanceof WrappedListAdapter)) {
				throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
			}
			final HeaderItem headerItem = new HeaderItem();
			final FrameLayout headerContainer = new HeaderLayout(grid, grid.getContext());
			headerContainer.addView(headerView);
			headerItem.view = headerView;
			headerItem.container = headerContainer;
			headerItem.data = null;
			headerItem.selectable = false;
			grid.headerItems.add(headerItem);
			if (gridAdapter != null) {
				((WrappedListAdapter) gridAdapter).dataSetObservable.notifyChanged();
			}

			((TextView) headerView.findViewById(android.R.id.text1)).setText(titleRes);
			((TextView) headerView.findViewById(android.R.id.text2)).setText(messageRes);
			((ImageView) headerView.findViewById(android.R.id.icon)).setImageResource(iconRes);

			final TextView okButton = (TextView) headerView.findViewById(android.R.id.button1);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is persisted before the runnable is posted, so the card is not
					// offered again.
					prefs.putBoolean(flag, true);
					getView().post(introVisible);

					AnalyticsEvent event = new AnalyticsEvent("UI",
															  "Click", "Button",
															  okButton.getText().toString());
					trackEvent(event);
				}
			});
			return headerView;
		} else {
			return null;
		}
	}

	/**
	 * Callback for when the search state changes.
	 *
	 * @param isExpanded true if the search view was expanded, false if it was collapsed.
	 */
	protected void onSearchStateChanged(boolean isExpanded) {
		// do nothing
	}

	// -- MenuItemCompat.OnActionExpandListener

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		onSearchStateChanged(true);
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		scheduleGridAnimation();
		gridView.clearTextFilter();

		onSearchStateChanged(false);
		return true;
	}

	// -- SearchView.OnQueryTextListener

	@Override
	public boolean onQueryTextChange(String query) {
		// Animates only while the search view is expanded.
		if (searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem)) {
			scheduleGridAnimation();
		}

		final CustomGridView gridView = this.gridView;
		// An empty query clears the filter, so all items show again.
		if (TextUtils.isEmpty(query)) {
			gridView.clearTextFilter();
		} else {
			gridView.setFilterText(query.toString());
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		scheduleGridAnimation();
		searchView.clearFocus();
		return true;
	}

	protected final boolean isSearchExpanded() {
		return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem);
	}

	/**
	 * Returns the current search query, or null if there is no search item.
	 */
	protected final String getSearchQuery() {
		// Returns null without a search item; otherwise it reads the search view.
		return searchItem != null ? searchView.getQuery().toString() : null;
	}
}

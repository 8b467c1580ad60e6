/*
 * Shows workout days as a list of cards filled by a loader, and passes day, workout and menu
 * clicks to the hosting activity, which must implement WorkoutInstanceListener. When the activity
 * is created, the fragment restores or defaults the scroll state, styles the list, adds a footer
 * and starts the loader. onLoadFinished hands the days to the adapter and then, after layout,
 * resizes the footer and either restores a saved position or scrolls to today. listPosition and
 * listOffset carry scroll state between saving, the reschedule action and that post-load step.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.broadcast.WorkoutCalendarLoader;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.ui.adapters.AgendaAdapter;
import com.dralerex.android.ui.adapters.AgendaListener;
import com.dralerex.android.ui.views.WorkoutDay;

public final class AgendaFragment extends FabFragment implements LoaderManager.LoaderCallbacks<SparseArray<WorkoutDay>>, AgendaListener {

	/**
	 * The host activity, cast in onAttach; every callback out of this fragment goes through it.
	 */
	private WorkoutInstanceListener listener;

	AgendaAdapter agendaAdapter;
	/**
	 * First visible list position to return to after loading; -1 means none, which makes the
	 * post-load step scroll to today instead.
	 */
	int listPosition = -1;
	/**
	 * Top offset in pixels used by setSelectionFromTop and both smooth scrolls; default_margin
	 * when there is no saved state.
	 */
	int listOffset;
	View footerView;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////

	public static AgendaFragment newInstance() {
		return new AgendaFragment();
	}

	public AgendaFragment() {
		// Required empty public constructor
	}

	///////////////////////////////////////////////////////////////////////////
	// Inherited Methods
	///////////////////////////////////////////////////////////////////////////

	@Override
	public String createIntentFilter() {
		return "Agenda";
	}

	///////////////////////////////////////////////////////////////////////////
	// Fragment Lifecycle
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (WorkoutInstanceListener) activity;
		} catch (ClassCastException e) {
			// Fails at attach time, instead of at the first click, when the host does not
			// implement the callbacks.
			throw new ClassCastException(activity.toString()
					+ " must implement mListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets onCreateOptionsMenu add the schedule menu with its scroll-to-today item.
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			// We use these to mark where we were
			listPosition = savedInstanceState.getInt("listViewPosition", -1);
			listOffset = savedInstanceState.getInt("listViewOffset", 0);
		} else {
			// On a fresh start listPosition stays -1, so the first load scrolls to today using
			// this offset.
			listOffset = getResources().getDimensionPixelOffset(R.dimen.default_margin);
		}
		ListView listView = getListView();
		int sideMargin = getResources().getDimensionPixelOffset(R.dimen.card_list_margin);
		int topMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
		int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.height_medium);
		// The divider is removed and its height set to topMargin, which leaves empty gaps between
		// the cards.
		listView.setPadding(sideMargin, topMargin, sideMargin, bottomMargin);
		listView.setDivider(null);
		listView.setDividerHeight(topMargin);
		listView.setDrawSelectorOnTop(true);

		// Add a footer view at the end of the list
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		footerView = inflater.inflate(R.layout.item_footer, null);
		// Guards against adding a second footer to a list that already has one.
		if (listView.getFooterViewsCount() == 0) {
			// Added with null data and not selectable, so taps on the footer do not reach
			// onListItemClick.
			listView.addFooterView(footerView, null, false);
		}

		agendaAdapter = new AgendaAdapter(getActivity(), this);
		setListAdapter(agendaAdapter);
		// Loader id 0; its results come back through onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the position so we can go back
		outState.putInt("listViewPosition", getListView().getFirstVisiblePosition());

		// Get the top offset pixels of the view
		View view = getListView().getChildAt(0);
		// A negative top means the first row is partly scrolled off, so saving it brings back the
		// exact pixel position.
		int offset = (view != null)
				? view.getTop()
				: 0;
		outState.putInt("listViewOffset", offset);
	}

	@Override
	public Loader<SparseArray<WorkoutDay>> onCreateLoader(int id, Bundle args) {
		return new WorkoutCalendarLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<SparseArray<WorkoutDay>> loader, SparseArray<WorkoutDay> data) {
		// A null result keeps the days already shown.
		if (data != null) {
			agendaAdapter.days = data;
			agendaAdapter.notifyDataSetChanged();
			// Posted so the work runs after the list has laid out the new rows, when child heights
			// and the last visible position are known.
			getListView().post(new Runnable() {
				@Override
				public void run() {
					// The fragment's view may already be gone by the time the posted work runs.
					if (getView() == null || getListView() == null) {
						return;
					}
					// Resize the footer so the last day can be scrolled to the top
					ListView listView = getListView();
					if (listView != null) {
						// The added footer makes the list wrap the adapter, and the wrapped count
						// leaves out the footer.
						WrapperListAdapter adapter = (WrapperListAdapter) listView.getAdapter();
						int count = adapter.getWrappedAdapter().getCount();

						// Are we displaying the last days
						if (count > 0 && listView.getLastVisiblePosition() == count) {
							// If the last day is today ...
							int lastIndex = agendaAdapter.getCount() - 1;
							if (DateHelper.toDateInt(agendaAdapter.getDay(lastIndex).date) == DateHelper.today()) {
								// Get the height of the last card + the divider, then reduce the footer by that
								int lastHeight = listView.getChildAt(getListView().getChildCount() - 2).getMeasuredHeight();
								int dividerHeight = listView.getDividerHeight();
								int height = getResources().getDimensionPixelOffset(R.dimen.default_margin);
								lastHeight += 2 * dividerHeight + height;
								// Example: a 1000 px list, a 300 px card, 16 px dividers and a 16
								// px margin give lastHeight 348; with 80 px bottom padding the
								// footer becomes 1000 - 348 - 80 = 572 px.
								int footerHeight = listView.getMeasuredHeight() - lastHeight - listView.getPaddingBottom();
								footerView.setLayoutParams(new AbsListView.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
								scheduleListAnimation();
							}
						}
					}

					// A position that was saved, or marked by the reschedule action, takes
					// priority over scrolling to today.
					if (listPosition >= 0) {
						getListView().setSelectionFromTop(listPosition, listOffset);
					} else {
						scheduleListAnimation();
					}
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<SparseArray<WorkoutDay>> loader) {
		// Do Nothing
	}


	///////////////////////////////////////////////////////////////////////////
	// List clicks
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The null check covers rows whose data is null, such as the footer.
		WorkoutDay workoutDay = (WorkoutDay) l.getItemAtPosition(position);
		if (workoutDay != null) {
			listener.onPositionSelected(DateHelper.toDateInt(workoutDay.date));
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// AgendaListener methods
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onWorkoutClick(WorkoutInstance workoutInstance) {
		new StringBuilder("onWorkoutItemClick workoutInstance = ").append(workoutInstance);
		listener.onWorkoutSelected(workoutInstance);
	}

	@Override
	public void onMoreClick(int position) {
		// The position is an adapter index and goes straight to getDay.
		WorkoutDay day = agendaAdapter.getDay(position);
		listener.onPositionSelected(DateHelper.toDateInt(day.date));
	}

	@Override
	public void onDayClick(int position) {
		WorkoutDay day = agendaAdapter.getDay(position);
		// A tap on the day header reports onPositionChanged, while onMoreClick reports
		// onPositionSelected.
		listener.onPositionChanged(DateHelper.toDateInt(day.date));
	}

	@Override
	public void onWorkoutMenuItemClick(MenuItem item, int menuItemId, WorkoutInstance workoutInstance) {
		switch (menuItemId) {
			case R.id.menu_reschedule:
				// Records the current scroll spot, so the next post-load step returns here instead
				// of scrolling to today.
				listPosition = getListView().getFirstVisiblePosition();
				listener.onPositionLongPressed(workoutInstance.localId.intValue());
				break;
			case R.id.menu_do_now:
				listener.onWorkoutDeleted(workoutInstance);
				break;
			case R.id.menu_remove:
				listener.onWorkoutEdited(workoutInstance);
				break;
			case R.id.view_performance:
				listener.onWorkoutSelected(workoutInstance);
				break;
			case R.id.continue_tracking:
				listener.onWorkoutDeleted(workoutInstance);
				break;
		}
		// Every overflow choice is tracked with the menu item's title, including ids that no case
		// above handles.
		trackEvent(new AnalyticsEvent("Content", "Click", "Overflow", (String) item.getTitle()));
	}

	///////////////////////////////////////////////////////////////////////////
	// Options Menu
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.schedule, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
			case R.id.scroll_to_today:
				{
					int position = agendaAdapter.getTodayPosition();
					// Header rows shift list positions relative to adapter positions; a negative
					// result skips the scroll.
					position += getListView().getHeaderViewsCount();
					if (position >= 0) {
						int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
						getListView().smoothScrollToPositionFromTop(position, listOffset, duration);
					}
				}
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onActionClicked() {
		// The inherited action callback asks the host to refresh.
		listener.onRefresh();
	}

	@Override
	public CharSequence getTitle() {
		return getText(R.string.schedule_workout);
	}

	///////////////////////////////////////////////////////////////////////////
	// Utilities
	///////////////////////////////////////////////////////////////////////////

	final void scheduleListAnimation() {
		// Only scroll to today when the list has no header views
		ListView listView = getListView();
		if (listView == null) {
			return;
		}
		if (listView.getHeaderViewsCount() != 0) {
			return;
		}
		// The guard above ensures there are no headers, so the header count added next is 0 and
		// today's adapter position is used as the list position.
		int position = agendaAdapter.getTodayPosition();
		position += listView.getHeaderViewsCount();
		if (position >= 0) {
			int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
			listView.smoothScrollToPositionFromTop(position, listOffset, duration);
		}
	}
}

/*
 * Shows a list of exercises filtered by a muscle-group spinner and an equipment spinner, with an
 * editable workout name above it. Any spinner selection restarts loader 0, whose onCreateLoader
 * turns the two selected labels into filters for an ExerciseListLoader, and onLoadFinished swaps
 * the results into the adapter. Checked exercises live in addedExercises, a SparseArray keyed by
 * local id that the adapter shares and that is saved and restored along with the scroll position.
 * Row clicks, the add action and the empty-state button are reported to the hosting activity,
 * which must implement ExerciseSelectListener.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.broadcast.ExerciseListLoader;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.ui.adapters.ExerciseCheckListener;
import com.dralerex.android.ui.adapters.ExerciseSelectAdapter;
import com.dralerex.android.ui.widget.AbsSpinner;
import com.dralerex.android.ui.widget.CustomListView;
import com.dralerex.android.ui.widget.SkinnySpinner;
import com.dralerex.android.ui.widget.SpinnerSelectionListener;
import com.dralerex.android.ui.widget.SpinnerView;

import java.util.List;

/**
 * List fragment which displays and allows the selection of a list of
 * exercises.
 */
public final class ExerciseSelectFragment extends BaseListFragment
		implements LoaderManager.LoaderCallbacks<List<Exercise>>,
		OnQueryTextListener, AdapterView.OnItemClickListener,
		com.github.ui.list.view.ScrollCallback, ExerciseCheckListener {

	@Override
	public final void onLoadFinished(Loader<List<Exercise>> loader,
			List<Exercise> result) {

		setListShown(true);

		// Clear current list without notifying.
		exerciseAdapter.notifyOnChange = false;
		exerciseAdapter.clear();
		// The flag is turned back on before addAll, so adding the results is the step that
		// refreshes the list, not the clear.
		exerciseAdapter.notifyOnChange = true;
		// Add the new results to the list.
		exerciseAdapter.addAll(result);

		// Maintain scroll position.
		final ListView view = getListView();
		// The saved position is restored only if the new list reaches it: with 10 results a saved
		// position of 3 selects row 3, while 12 is ignored. scrollPosition is not cleared here, so
		// every reload, including those from spinner changes, aims for the same row.
		int limit = result.size();
		if (limit > scrollPosition) {
			view.setSelection(scrollPosition);
		}

		// The empty-state button is set up on every load; its click leads to onEmptyButtonClick,
		// which reports the current filters.
		showEmptyButton(R.drawable.ic_action_add_inverse, R.string.no_exercises_in_this_view, R.string.create_exercise);

		// Re-applies the open search's text as the list filter so the freshly loaded rows are
		// filtered the same way as before.
		if (isSearchExpanded()) {
			final String query = getSearchQuery();
			view.setFilterText(query);
		}
	}

	@Override
	public final void onLoaderReset(Loader<List<Exercise>> loader) {
	}

	/**
	 * Static constructor that creates a new exercise select fragment
	 * without specifying an initial state.
	 *
	 * @return the new ExerciseSelectFragment.
	 */
	public static ExerciseSelectFragment newInstance() {
		ExerciseSelectFragment fragment = new ExerciseSelectFragment();
		return fragment;
	}

	/**
	 * Static constructor that creates a new exercise select fragment initialized
	 * with the given workout name.
	 *
	 * @param workoutName initial workout name
	 * @return the new ExerciseSelectFragment.
	 */
	public static ExerciseSelectFragment newInstanceForWorkout(String workoutName) {
		ExerciseSelectFragment fragment = new ExerciseSelectFragment();

		Bundle args = new Bundle();
		// Read back into workoutName in onCreate, and shown in nameField by onActivityCreated when
		// non-empty.
		args.putString(ARG_WORKOUT_NAME, workoutName);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public final String createIntentFilter() {
		return "Select Exercise";
	}

	/**
	 * Optional argument key for the name of the workout this fragment is selecting for.
	 */
	private static final String ARG_WORKOUT_NAME = "arg_workout_name";

	private View actionBar;
	public EditText nameField;
	public View nameContainer;
	/**
	 * When false, scrolling and search expansion leave the name container's visibility alone.
	 */
	public boolean showNameContainer = true;

	private ArrayAdapter<String> leftAdapter;
	private ArrayAdapter<String> rightAdapter;
	/**
	 * Hosting activity, set in onAttach; receives row clicks and filter choices.
	 */
	private ExerciseSelectListener selectListener;
	/**
	 * The left spinner holds muscle-group names and the right one equipment names; both feed
	 * onCreateLoader and the filters passed to onFiltersSelected.
	 */
	private SkinnySpinner leftSpinner;
	private SkinnySpinner rightSpinner;

	/**
	 * Adapter backing the exercise list; reused when the list is reloaded.
	 */
	private ExerciseSelectAdapter exerciseAdapter;

	/**
	 * Keep track of exercises added by the user in this view.
	 */
	public SparseArray<Exercise> addedExercises = new SparseArray<> ();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Copy instance arguments as defaults.
		final Bundle args = getArguments();
		if (args != null) {
			workoutName = args.getString(ARG_WORKOUT_NAME);
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a message naming the activity, rather than later at the
			// first callback, when the activity does not implement ExerciseSelectListener.
			selectListener = (ExerciseSelectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ExerciseSelectListener.");
		}
	}

	@Override
	public final View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_select, container, false);
	}

	/**
	 * Shared by both spinners; a restart discards the current load and calls onCreateLoader again,
	 * which reads the new selections.
	 */
	private SpinnerSelectionListener spinnerListener = new SpinnerSelectionListener() {
		@Override
		public final void onItemSelected(SpinnerView<?> spinner,
				int position) {
			// If the left or right spinners update their state;
			// refresh using the new query options.
			getLoaderManager().restartLoader(0, null,
					ExerciseSelectFragment.this);
		}
	};

	/**
	 * First visible row saved in onSaveInstanceState; stays 0 when there is no saved state.
	 */
	private int scrollPosition;
	private String workoutName;
	/**
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// Replaces the empty array before the adapter is built below, so the adapter and
			// onExerciseCheckedChanged work on the same restored map.
			addedExercises = savedInstanceState.getSparseParcelableArray("added_exercises");

			// Restore scroll position.
			scrollPosition = savedInstanceState.getInt("position");
		}
		// Initialize adapter.
		exerciseAdapter = new ExerciseSelectAdapter(getActivity(), addedExercises, this);

		// Initialize view.
		final View view = getView();
		final CustomListView listView = getCustomListView();
		listView.setOnItemClickListener(this);
		listView.setScrollViewCallbacks(this);
		setListAdapter(exerciseAdapter);

		actionBar = view.findViewById(R.id.flexible_actionBar);
		ViewCompat.setElevation(actionBar, getResources().getDimension(R.dimen.elevation_4));

		nameContainer = view.findViewById(R.id.nameView);
		nameField = (EditText) view.findViewById(R.id.name);
		((TextView) view.findViewById(R.id.name_label)).setText(R.string.workout_name);
		if (!TextUtils.isEmpty(workoutName)) {
			nameField.setText(workoutName);
		}

		leftAdapter = createSpinnerAdapter(MuscleGroup.getNames(true));
		leftSpinner = (SkinnySpinner)
				view.findViewById(R.id.spinner_left);
		leftSpinner.setDropDownAnchor(view.findViewById(R.id.anchor_left));
		leftSpinner.setAdapter(leftAdapter);
		((AbsSpinner) leftSpinner).setSelection(0, false);
		// The listener is attached after the initial selection is set, so that selection does not
		// go through spinnerListener; the first load is started explicitly at the end instead.
		leftSpinner.setOnItemSelectedListener(spinnerListener);

		rightAdapter = createSpinnerAdapter(Equipment.getNames(true));
		rightSpinner = (SkinnySpinner)
				view.findViewById(R.id.spinner_right);
		rightSpinner.setDropDownAnchor(view.findViewById(R.id.anchor_right));
		rightSpinner.setAdapter(rightAdapter);
		((AbsSpinner) rightSpinner).setSelection(0, false);
		rightSpinner.setOnItemSelectedListener(spinnerListener);

		// Must come after both spinners are set up, because onCreateLoader reads their selected
		// items.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public final void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Save added exercises.
		state.putSparseParcelableArray("added_exercises", addedExercises);
		// Save current scroll position.
		state.putInt("position", getListView().getFirstVisiblePosition());
	}

	@Override
	public final void onCreateOptionsMenu(
			Menu menu,
			MenuInflater inflater) {
		inflater.inflate(
				R.menu.exercise_select,
				menu);
		// The add item is forced visible whatever the menu resource sets.
		menu.findItem(R.id.action_add).setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_add:
			// Arguments go equipment first, then muscle group, matching the parameter order of
			// onFiltersSelected, so the right spinner comes before the left.
			selectListener.onFiltersSelected(
					((String) rightSpinner.getSelectedItem()),
					((String) leftSpinner.getSelectedItem()));
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public final void onEmptyButtonClick() {
		super.onEmptyButtonClick();

		// Same report as the add action, so the empty-state button and the menu item behave alike.
		selectListener.onFiltersSelected(
				((String) rightSpinner.getSelectedItem()),
				((String) leftSpinner.getSelectedItem()));
	}

	@Override
	public final void onExerciseCheckedChanged(boolean isChecked,
			Exercise exercise) {
		// Update selection state.
		if (isChecked) {
			// Keyed by localId: checking the same exercise twice keeps one entry, and unchecking
			// one that is absent changes nothing.
			addedExercises.put(exercise.localId, exercise);
		} else {
			addedExercises.remove(exercise.localId);
		}
	}

	@Override
	public final Loader<List<Exercise>> onCreateLoader(int id,
			Bundle args) {

		String left = (String) leftSpinner.getSelectedItem();
		MuscleGroup mg;
		// A label equal to all_muscles, ignoring case, gives a null muscle group instead of a
		// lookup; any other label goes through MuscleGroup.find.
		if (getString(R.string.all_muscles).equalsIgnoreCase(left)) {
			mg = null;
		} else {
			mg = MuscleGroup.find(left);
		}

		String right = (String) rightSpinner.getSelectedItem();
		Equipment eq;
		// Same rule for equipment, using the all_equipment label.
		if (getString(R.string.all_equipment).equalsIgnoreCase(right)) {
			eq = null;
		} else {
			eq = Equipment.find(right);
		}

		Loader<List<Exercise>> result =
				new ExerciseListLoader(
						getActivity(),
						mg,
						eq,
						false);
		return result;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Exercise item = exerciseAdapter.getItem(position);
		// Reports the clicked row's local id, not its list position.
		selectListener.onExerciseSelected(item.localId);
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Logs the query as an analytics event before the base class handles the submit.
		trackEvent(new AnalyticsEvent("Content", "Search", "Exercise", query));
		return super.onQueryTextSubmit(query);
	}

	@Override
	public void onScrollStarted() {
		// Taking focus away when a scroll starts moves the cursor out of the name field.
		if (nameField.hasFocus()) {
			nameField.clearFocus();
		}
	}

	@Override
	public void onScrolled(int scrollY) {

	}

	@Override
	public void onScrollStateChanged(int scrollState) {

		new StringBuilder("onUpOrCancelMotionEvent mShowNameContainer = ").append(showNameContainer);

		if (showNameContainer) {

			// Only the UP and DOWN states change anything; the visible check skips setting a
			// visibility the container already has.
			boolean visible = nameContainer.getVisibility() == View.VISIBLE;

			// Hide the name field when scrolling up, show it again when scrolling down.
			if (scrollState == com.github.ui.list.view.ScrollState.UP) {
				if (visible) {
					nameContainer.setVisibility(View.GONE);
				}
			} else if (scrollState == com.github.ui.list.view.ScrollState.DOWN) {
				if (!visible) {
					nameContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private ArrayAdapter<String> createSpinnerAdapter(String[] items) {

		// The closed spinner shows items with spinner_item_inverse through its text1 view;
		// dropdown rows use the platform single-line list item.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_inverse, android.R.id.text1);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		adapter.addAll(items);
		return adapter;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		// The name row is hidden while the search action view is expanded and restored when it
		// collapses, unless showNameContainer is false.
		if (showNameContainer) {
			nameContainer.setVisibility(View.GONE);
		}
		return super.onMenuItemActionExpand(menuItem);
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		if (showNameContainer) {
			nameContainer.setVisibility(View.VISIBLE);
		}
		return super.onMenuItemActionCollapse(menuItem);
	}
}

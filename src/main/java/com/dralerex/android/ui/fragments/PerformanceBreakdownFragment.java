/*
 * Lists the exercises performed in one workout instance and passes taps on an exercise, or on one
 * of its sets, to the hosting activity. newInstance stores the instance id in the arguments, and
 * onCreate reads it back and builds the adapter. onActivityCreated then attaches the adapter,
 * styles the list and starts loader 0. The loader delivers a WorkoutInstanceDetail whose exercise
 * details replace the adapter's contents. The host must implement BreakdownFragmentListener, which
 * onAttach checks.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.dralerex.android.R;
import com.dralerex.android.broadcast.WorkoutInstanceDetailLoader;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.ui.adapters.ExerciseSetListener;
import com.dralerex.android.ui.adapters.PerformanceAdapter;
import com.dralerex.android.ui.views.WorkoutExerciseDetail;
import com.dralerex.android.ui.views.WorkoutInstanceDetail;

import java.util.List;

public final class PerformanceBreakdownFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks,
        ExerciseSetListener {

    /**
     * Key that newInstance and onCreate share for the workout instance id.
     */
    private static final String ARG_WORKOUT_INSTANCE_ID = "workoutInstanceId";

    private int workoutInstanceId;

    private PerformanceAdapter adapter;

    private BreakdownFragmentListener listener;

    /**
     * Build the fragment through this method, because onCreate reads the id from the arguments
     * with no null check.
     */
    public static PerformanceBreakdownFragment newInstance(int workoutInstanceId) {
        PerformanceBreakdownFragment fragment = new PerformanceBreakdownFragment();
        Bundle args = new Bundle(1);
        args.putInt(ARG_WORKOUT_INSTANCE_ID, workoutInstanceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String createIntentFilter() {
        return "Performance Breakdown";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the listener fails here, at attach time with the activity
        // named in the message, rather than at the first tap.
        try {
            this.listener = (BreakdownFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " doesn't implement BreakdownFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        workoutInstanceId = getArguments().getInt(ARG_WORKOUT_INSTANCE_ID);

        // The adapter gets this fragment as its ExerciseSetListener, so taps on single sets come
        // back to onExerciseSetClick.
        adapter = new PerformanceAdapter(getActivity(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(adapter);

        final ListView listView = getListView();
        final Resources resources = getResources();
        int listMargin = resources.getDimensionPixelOffset(R.dimen.card_list_margin);
        int listPaddingTop = resources.getDimensionPixelOffset(R.dimen.padding_medium);
        int listPaddingBottom = resources.getDimensionPixelOffset(R.dimen.height_medium);
        listView.setPadding(listMargin, listPaddingTop, listMargin, listPaddingBottom);
        listView.setDivider(getResources().getDrawable(R.drawable.divider_card));

        // The loader takes the instance id in onCreateLoader, so no argument bundle is passed.
        // initLoader reuses a loader that already exists with id 0 instead of making a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<WorkoutInstanceDetail> onCreateLoader(int id, Bundle args) {
        return new WorkoutInstanceDetailLoader(getActivity(), workoutInstanceId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        WorkoutInstanceDetail workoutInstanceDetail = (WorkoutInstanceDetail) data;

        // A null result leaves the current rows in place. Change notifications are off while
        // clearing and adding, so the list is redrawn once by notifyDataSetChanged rather than
        // after each step.
        if (workoutInstanceDetail != null) {
            List<WorkoutExerciseDetail> exerciseDetails = workoutInstanceDetail.exerciseDetails;
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(exerciseDetails);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long itemId) {
        // Rows hold WorkoutExerciseDetail objects. The id sent is the nested exercise's localId,
        // not the row position or itemId.
        final WorkoutExerciseDetail exerciseDetail = (WorkoutExerciseDetail)
                listView.getItemAtPosition(position);
        listener.onExerciseSelected(exerciseDetail.exercise.exercise.localId);
    }

    @Override
    public void onExerciseSetClick(WorkoutInstanceExerciseSet set) {
        listener.onSetSelected(set.localId);
    }
}

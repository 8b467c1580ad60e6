/*
 * Shows the sets logged for one exercise in earlier workouts. newInstance stores the four ids as
 * fragment arguments. attachContent keeps the container view. onActivityCreated starts loader 1,
 * and its callbacks write historyItems and add rows to container. Both fields are package-private
 * so the callbacks can reach them.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dralerex.android.R;
import com.dralerex.android.ui.widget.ExerciseSubLinearLayout;

import java.util.List;

public final class ExerciseHistoryFragment extends ExerciseBaseFragment {

  public static ExerciseHistoryFragment newInstance(int localId, int workoutLocalId, int workoutInstanceLocalId,
                                                    int workoutInstanceExerciseLocalId) {
    ExerciseHistoryFragment fragment = new ExerciseHistoryFragment();
    fragment.putArguments(localId, workoutLocalId, workoutInstanceLocalId, workoutInstanceExerciseLocalId);
    return fragment;
  }

  @Override
  public String createIntentFilter() {
    return "Exercise History";
  }

  /**
   * Built with this fragment, so onCreateLoader can read the activity and onLoadFinished can read
   * and change container and historyItems.
   */
  private LoaderCallbacks<List<ExerciseHistoryItem>> loaderCallbacks = new ExerciseHistoryLoaderCallbacks(this);

  /**
   * Null until attachContent runs, so the loader must only deliver after the views are attached.
   */
  ExerciseSubLinearLayout container;

  List<ExerciseHistoryItem> historyItems;

  @Override
  protected ExerciseSubLinearLayout createContentLayout(LayoutInflater inflater, ViewGroup root) {
    return (ExerciseSubLinearLayout) inflater.inflate(R.layout.fragment_exercise_history, root, false);
  }

  @Override
  protected void attachContent(ViewGroup root) {
    container = (ExerciseSubLinearLayout) root.findViewById(R.id.container);
  }

  /**
   * The history comes from its own loader, not from the header, so a header change needs no work
   * here.
   */
  @Override
  protected void onHeaderChanged() {
    // Nothing
  }

  /**
   * Loader id 1 gets the fragment's arguments bundle, from which onCreateLoader reads
   * "arg_local_id" as the exercise id.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Load the history
    getLoaderManager().initLoader(1, getArguments(), loaderCallbacks);
  }

}

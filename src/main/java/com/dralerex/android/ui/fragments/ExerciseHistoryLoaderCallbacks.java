/*
 * Loader callbacks for ExerciseHistoryFragment. onCreateLoader builds the loader from the exercise
 * id in the arguments. onLoadFinished stores the result on the fragment and removes the rows it
 * added before. It then inflates one card per item (date, workout name, one numbered line per
 * set), or shows the empty message when there is nothing to show. The rows list records what this
 * object added, so each delivery replaces the earlier cards instead of stacking on them.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class ExerciseHistoryLoaderCallbacks implements LoaderCallbacks<List<ExerciseHistoryItem>> {

  final ExerciseHistoryFragment owner;

  /**
   * Only views this object added, so clearing them leaves the container's other children alone.
   */
  private final List<View> rows = new ArrayList<View>();

  ExerciseHistoryLoaderCallbacks(ExerciseHistoryFragment fragment) {
    this.owner = fragment;
  }

  @Override
  public void onLoadFinished(Loader<List<ExerciseHistoryItem>> loader, List<ExerciseHistoryItem> data) {
    owner.historyItems = data;

    // Old cards go first, so a second delivery after the data changes does not duplicate them.
    for (View row : rows) {
      owner.container.removeView(row);
    }
    rows.clear();

    // Progress is removed only when items exist. For null or empty data, the container shows the
    // empty message instead.
    if (owner.historyItems != null && !owner.historyItems.isEmpty()) {
      owner.container.removeProgress();

      for (ExerciseHistoryItem historyItem : owner.historyItems) {
        FragmentActivity activity = owner.getActivity();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // All sets in an item share one workout instance, because the loader grouped them by its
        // local id. So the first set gives the date and name for the whole card.
        WorkoutInstance workoutInstance = historyItem.sets.get(0).workoutInstanceExercise.workoutInstance;

        View view = inflater.inflate(R.layout.item_exercise_history, owner.container, false);
        view.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_alpha));

        TextView workoutDate = (TextView) view.findViewById(R.id.workout_date);

        // The stored int day goes through DateHelper to a Calendar, then is formatted in the
        // device's default date style.
        Calendar c = DateHelper.toCalendar(workoutInstance.day.intValue());
        workoutDate.setText(DateFormat.getDateInstance().format(c.getTime()));

        TextView workoutName = (TextView) view.findViewById(R.id.workout_name);
        workoutName.setText(workoutInstance.name);

        // Add all sets
        ViewGroup setsContainer = (ViewGroup) view.findViewById(R.id.sets);
        for (int i = 0; i < historyItem.sets.size(); i++) {
          WorkoutInstanceExerciseSet set = historyItem.sets.get(i);
          FragmentActivity fragmentActivity = owner.getActivity();
          View itemView = LayoutInflater.from(fragmentActivity).inflate(R.layout.item_track_now_set, setsContainer,
              false);

          // Label
          TextView textView = (TextView) itemView.findViewById(R.id.count);
          // The labels are 1-based: the first set shows "1".
          textView.setText(String.valueOf(i + 1));

          // Weight
          textView = (TextView) itemView.findViewById(R.id.weight);
          // Weight and unit both use the activity as context, so the number and its unit label are
          // meant to agree.
          textView.setText(String.valueOf(set.getWeight(fragmentActivity)));

          // Weight unit
          textView = (TextView) itemView.findViewById(R.id.weight_label);
          textView.setText(WeightUnits.getWeightUnitResId(fragmentActivity));

          // Reps
          textView = (TextView) itemView.findViewById(R.id.reps);
          textView.setText(String.valueOf(set.reps));

          // Add the set to the container
          setsContainer.addView(itemView);
        }

        // Each card fills the container's width and takes its own height.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        owner.container.addView(view, p);
        rows.add(view);
      }
    } else {
      owner.container.showMessage(owner.getText(R.string.exercise_history_empty));
    }
  }

  /**
   * Nothing is cleared on reset: the cards stay until the next onLoadFinished removes them.
   */
  @Override
  public void onLoaderReset(Loader<List<ExerciseHistoryItem>> loader) {

  }

  @Override
  public Loader<List<ExerciseHistoryItem>> onCreateLoader(int id, Bundle args) {
    // args is the bundle passed to initLoader, so the exercise id comes from the fragment's
    // arguments.
    return new ExerciseHistoryLoader(owner.getActivity(), args.getInt("arg_local_id"));
  }
}

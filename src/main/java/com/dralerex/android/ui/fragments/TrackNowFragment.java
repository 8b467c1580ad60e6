/*
 * Drives the screen for logging sets of one exercise in a workout instance. A loader keyed by the
 * local ID from the arguments delivers a payload, and onLoadFinished rebuilds the current, past
 * and prescribed set lists and prefills the SetPicker with a best guess. Taps on rows, the add
 * button, save, discard and the fast-input control all land in this class. They are passed on to
 * the host activity through WorkoutInstanceEditListener, which does the storing. The entry form
 * switches between the add-set button and the edit view, animating its height in portrait and
 * swapping visibility in landscape, while selectedSetIndex (the row being edited, or -1) is shared
 * by the row handlers, save and the restore path.
 */
package com.dralerex.android.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import co.touchlab.android.scrollpicker.widget.SetPicker;

import com.doomonafireball.betterpickers.hmspicker.HmsPickerBuilder;
import com.doomonafireball.betterpickers.hmspicker.HmsPickerDialogHandler;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AnimationHelper;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.broadcast.TrackingExerciseLoader;
import com.dralerex.android.broadcast.WorkoutInstanceExercisePayload;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.ui.views.ObservableScrollView;
import com.dralerex.android.ui.views.OnScrollListener;
import com.dralerex.android.ui.widget.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Represents the current set editor screen.
 */
public final class TrackNowFragment extends BaseFragment
    implements LoaderManager.LoaderCallbacks<WorkoutInstanceExercisePayload>,
               View.OnClickListener,
               HmsPickerDialogHandler,
               FloatValueListener,
               OnScrollListener {
  /**
   * Argument key for the workout instance local ID; onActivityCreated hands the arguments bundle
   * to the content loader, and onCreateLoader reads this key back from it.
   */
  private static final String ARG_LOCAL_ID = "arg_local_id";

  /**
   * Loader IDs: the content loader uses this fragment's own callbacks while the stats loader uses
   * profileLoaderCallbacks, so the two IDs must stay distinct.
   */
  private static final int LOADER_CONTENT = 0;
  private static final int LOADER_STATS = 1;

  /**
   * Saved-state keys; the editing flag re-opens the form in onActivityCreated, and the row
   * position restores selectedSetIndex.
   */
  private static final String STATE_EDITING = "state_editing";
  private static final String STATE_SELECTED_SET = "state_selected_set";
  private static final String STATE_SELECTED_SET_POS = "state_selected_set_pos";

  /**
   * Host activity, set in onAttach; every save, delete and navigation action is delegated to it.
   */
  WorkoutInstanceEditListener callbacks;

  /**
   * Latest payload from the content loader; it is null until the first load, and most helpers
   * below dereference it without a check, so they can only run after onLoadFinished.
   */
  private WorkoutInstanceExercisePayload currentData;

  private View exerciseDetailsView;

  private TextView fastInputView;

  /**
   * True while the entry container's LayoutTransition is running; the listener installed in
   * onViewCreated sets and clears it.
   */
  protected boolean isTransitioning;

  /**
   * Read once from a boolean resource; in landscape the form swaps views directly instead of
   * running the height animators.
   */
  private boolean isLandscape;

  /**
   * Set by the profile stats loader when no stats exist; the expand animator then opens the fast
   * input as soon as the form has finished opening.
   */
  public boolean bodyWeightMissing;

  ViewGroup editSetView;

  ViewGroup addSetView;

  private TextView addSetText;

  ViewGroup currentSetsContainer;

  private ViewGroup pastSetsContainer;

  /** The actual {@link SetPicker} used to track sets. */
  SetPicker setPicker;

  /** Suggested sets prescribed for this exercise. */
  private FlowLayout prescribedSetsLayout;

  /** Label for {@link #prescribedSetsLayout}. */
  private View prescribedSetsLabel;

  /** Label for {@link #pastSetsContainer}. */
  private View pastSetsLabel;

  /** Main entry form container. */
  private ViewGroup entryContainer;

  private ViewGroup containerView;

  /**
   * Position of the row being edited within currentSetsContainer, or -1 when a new set is being
   * entered. Rows show currentSets in reverse, so this is not an index into currentSets; save maps
   * it back.
   */
  int selectedSetIndex = -1;

  private ObservableScrollView scrollContainer;
  /**
   * Animate the entry container's layout height between the min and max dimensions; built in
   * onViewCreated and used only in portrait.
   */
  private ObjectAnimator collapseAnimator;
  private ObjectAnimator expandAnimator;

  /**
   * Creates a new instance of this fragment.
   *
   * @param localId The local ID of the workout instance for which we should show sets.
   */
  public static TrackNowFragment newInstance(final int localId) {
    final Bundle args = new Bundle();
    args.putInt(ARG_LOCAL_ID, localId);

    final TrackNowFragment fragment = new TrackNowFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public final String createIntentFilter() {
    return "Track Exercise";
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Needed so onCreateOptionsMenu is called and the remove action appears.
    setHasOptionsMenu(true);

    isLandscape = getResources().getBoolean(R.bool.landscape);
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);

    // Fails fast with a clearer message when the host does not implement the listener interface
    // that the rest of the class calls through.
    try {
      callbacks = (WorkoutInstanceEditListener) activity;
    } catch (final ClassCastException e) {
      throw new ClassCastException(
          "Activity must implement " + WorkoutInstanceEditListener.class.getName());
    }
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater,
                                 final ViewGroup container,
                                 final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_track_now, container, false);
  }

  @Override
  public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final FragmentActivity activity = this.getActivity();

    scrollContainer = (ObservableScrollView) view.findViewById(R.id.scroll_container);
    // The scroll container may be absent from a layout variant, so the scroll listener is attached
    // only when the view is found.
    if (scrollContainer != null) {
      scrollContainer.setOnScrollListener(this);
    }

    containerView = (ViewGroup) view.findViewById(R.id.container);

    entryContainer = (ViewGroup) view.findViewById(R.id.entry_container);
    // Enabling CHANGING makes the entry container's children animate when its size changes, not
    // only when views are added or removed; the 50 ms stagger offsets those child moves.
    final LayoutTransition transitioner = new LayoutTransition();
    transitioner.enableTransitionType(LayoutTransition.CHANGING);
    transitioner.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 50L);
    transitioner.setStagger(LayoutTransition.CHANGE_APPEARING, 50L);
    transitioner.addTransitionListener(new LayoutTransition.TransitionListener() {
      @Override
      public void startTransition(final LayoutTransition transition, final ViewGroup container,
                                  final View view, final int transitionType) {
        TrackNowFragment.this.isTransitioning = true;
      }

      @Override
      public void endTransition(final LayoutTransition transition, final ViewGroup container,
                                final View view, final int transitionType) {
        TrackNowFragment.this.isTransitioning = false;
      }
    });
    entryContainer.setLayoutTransition(transitioner);

    addSetView = (ViewGroup) view.findViewById(R.id.add_set);
    addSetView.setOnClickListener(this);
    addSetText = (TextView) view.findViewById(R.id.add_set_text);

    editSetView = (ViewGroup) view.findViewById(R.id.edit_set);
    fastInputView = (TextView) view.findViewById(R.id.fast_input);
    fastInputView.setOnClickListener(this);
    // The picker takes its unit label and step from the user's unit preference and is capped at
    // 1000 weight units and 100 reps.
    setPicker = (SetPicker) view.findViewById(R.id.set_picker);
    setPicker.setUnitLabel(WeightUnits.getWeightUnitLabel(activity));
    setPicker.setWeightInterval(WeightUnits.getWeightStep(activity));
    setPicker.setMaxWeight(1000);
    setPicker.setMaxReps(100);

    view.findViewById(R.id.save).setOnClickListener(this);
    view.findViewById(R.id.discard).setOnClickListener(this);

    currentSetsContainer = (ViewGroup) view.findViewById(R.id.current_sets);

    prescribedSetsLayout = (FlowLayout) view.findViewById(R.id.prescribed_sets);
    prescribedSetsLabel = view.findViewById(R.id.prescribed_sets_label);
    pastSetsContainer = (ViewGroup) view.findViewById(R.id.past_sets);
    pastSetsLabel = view.findViewById(R.id.past_sets_label);

    exerciseDetailsView = view.findViewById(R.id.exercise_details);
    exerciseDetailsView.setOnClickListener(this);

    // Heights for the collapsed state (add button) and the expanded state (edit form) of the entry
    // container.
    final int startHeight =
        getResources().getDimensionPixelOffset(
            R.dimen.track_now_entry_min_height
        );
    final int midHeight =
        getResources().getDimensionPixelOffset(
            R.dimen.track_now_entry_max_height
        );

    final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    expandAnimator =
        ObjectAnimator.ofInt(entryContainer,
            AnimationHelper.layoutHeightProperty,
            startHeight, midHeight);
    expandAnimator.setInterpolator(interpolator);
    expandAnimator.setDuration(200L);
    // The add button is hidden as soon as growth starts, but the edit form only appears once the
    // container reaches full height, so isEditing stays false during the animation.
    expandAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(final Animator animation) {
        addSetView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationEnd(final Animator animation) {
        editSetView.setVisibility(View.VISIBLE);

        if (bodyWeightMissing) {
          showFastInput();
        }
      }
    });

    collapseAnimator = ObjectAnimator.ofInt(entryContainer,
                                            AnimationHelper.layoutHeightProperty,
                                            midHeight, startHeight);
    collapseAnimator.setInterpolator(interpolator);
    collapseAnimator.setDuration(200L);
    // Mirrors the expand listener: the form disappears first, and the add button returns only
    // after the container has shrunk.
    collapseAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(final Animator animation) {
        editSetView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationEnd(final Animator animation) {
        addSetView.setVisibility(View.VISIBLE);
      }
    });
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A saved editing flag re-opens the form; setEditing(false) takes its non-animated branch,
    // which shows the edit view directly. Restoring selectedSetIndex here lets onLoadFinished
    // re-activate the same row once the rows are rebuilt.
    if (savedInstanceState != null) {
      if (savedInstanceState.getBoolean(STATE_EDITING)) {
        setEditing(false);
      }
      if (savedInstanceState.containsKey(STATE_SELECTED_SET_POS)) {
        selectedSetIndex = savedInstanceState.getInt(STATE_SELECTED_SET_POS, -1);
      }
    }

    // initLoader reuses an existing loader after rotation, so onLoadFinished can be called again
    // with the cached payload.
    getLoaderManager().initLoader(LOADER_CONTENT, getArguments(), this);
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean(STATE_EDITING, isEditing());
    outState.putInt(STATE_SELECTED_SET_POS, selectedSetIndex);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.popup_track_now, menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      // Removing the exercise reads currentData, so it relies on the content load having finished.
      case R.id.menu_remove:
        callbacks.onExerciseRemoved(currentData.workoutInstanceExercise);
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.exercise_details:
        callbacks.onExerciseSelected(currentData.workoutInstanceExercise);
        break;
      case R.id.fast_input:
        showFastInput();
        break;
      case R.id.add_set:
        // Update the UI.
        setEditing(true);
        callbacks.onAddSetRequested();
        break;
      case R.id.discard:
        cancelEditing();
        break;
      case R.id.save:
        // A positive typed value wins; otherwise the wheel value is used. The negated comparison
        // also falls back when the text value is NaN.
        float weight = setPicker.getInputWeightTextValue();
        if (!(weight > 0)) {
          weight = setPicker.getWeightValue();
        }
        // Weights go to the listener in pounds: a metric entry is divided by the
        // kilograms-per-pound factor, so 100 kg becomes about 220.46.
        if (AppPreferences.getInstance(getActivity()).isMetric()) {
          weight = weight / 0.453592F;
        }
        final int reps = setPicker.getRepsValue();
        final Long durationMillis = setPicker.getDuration();

        if (hasSelectedSet()) {
          // Rows list currentSets newest first, so the row position is mirrored back: with 4 sets,
          // row 0 maps to index 3 and row 3 maps to index 0.
          final int index = Math.abs(selectedSetIndex - (currentData.currentSets.size() - 1));
          final WorkoutInstanceExerciseSet set = currentData.currentSets.get(index);
          callbacks.onSetUpdated(set, weight, reps, durationMillis);
        } else {
          // A new set is reported against the exercise, and the repeat timer is restarted only for
          // new sets, never for edits of existing ones.
          callbacks.onExerciseUpdated(currentData.workoutInstanceExercise, weight, reps, durationMillis);

          if (AppPreferences.getInstance(getActivity()).isRepeatTimer()) {
            callbacks.onTimerSet(AppPreferences.getInstance(getActivity()).getTimerSeconds());
          }
        }

        // Closing the form also clears the row highlight and resets selectedSetIndex to -1, so the
        // next save logs a new set.
        finishEditing();

        break;
    }
  }

  @Override
  public android.support.v4.content.Loader<WorkoutInstanceExercisePayload> onCreateLoader(
      final int i, final Bundle bundle) {
    final TrackingExerciseLoader loader;
    // The bundle is the fragment arguments that were passed to initLoader, so the ID comes from
    // newInstance.
    loader = new TrackingExerciseLoader(getActivity(), bundle.getInt(ARG_LOCAL_ID));
    return loader;
  }

  @Override
  public void onLoadFinished(
      final android.support.v4.content.Loader<WorkoutInstanceExercisePayload> loader,
      final WorkoutInstanceExercisePayload data) {
    if (data != null) {
      currentData = data;

      if (currentData == null || currentData.workoutInstanceExercise == null) {
        return;
      }

      int positionedSetCount = currentData == null ? 0 : currentData.currentSets.size();
      if (positionedSetCount > 0 && prescribedSetsLayout.getChildCount() > 0) {
        addSetText.setText(R.string.log_next_set);
      }

      // Cool, let's show the details.
      updateAddSetLabel();
      exerciseDetailsView.setVisibility(View.VISIBLE);

      final List<Integer> prescribedSets = data.workoutInstanceExercise.parsedPrescribedSets();
      final boolean hasPrescribedWorkout = !prescribedSets.isEmpty();

      final boolean isBodyWeight = isBodyWeight();
      final boolean isCardio = isCardio();
      // Body weight and cardio exercises take their weight from the user's profile, so a second
      // loader is restarted, and its callbacks overwrite the picker weight when the stats arrive.
      if (isBodyWeight || isCardio) {
        getLoaderManager().restartLoader(LOADER_STATS, null, profileLoaderCallbacks);
      }

      // The fast-input control opens a different dialog depending on equipment (see
      // showFastInput); for body weight it is relabelled as a body weight update with an edit
      // icon.
      if (usesBarbell() || isBodyWeight) {
        fastInputView.setVisibility(View.VISIBLE);
        if (isBodyWeight) {
          fastInputView.setText(getString(R.string.update_body_weight).toUpperCase(Locale.US));
          fastInputView
              .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_edit_red, 0, 0);

          // For body weight exercises that are not cardio, the weight wheel is locked with a step
          // of 1, because the value comes from the profile and is changed through fast input
          // instead.
          if (!isCardio) {
            setPicker.setWeightInterval(1);
            setPicker.getWeightPicker().setEnabled(false);
          }
        }
      }

      // Cardio sets record a duration: the picker shows a duration field whose tap opens an
      // hours-minutes-seconds dialog, and the chosen value returns through onDialogHmsSet.
      if (isCardio()) {
        setPicker.setDurationShown(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            final HmsPickerBuilder picker = new HmsPickerBuilder();
            picker.fragmentManager = TrackNowFragment.this.getChildFragmentManager();
            picker.useDefaultStyle().show();
          }
        });
      }

      // Populate the current sets.
      currentSetsContainer.removeAllViews();

      // isEmpty means there are no sets in this session and none from before; only then is a
      // first-time guess made below.
      final boolean isEmpty = data.currentSets.isEmpty() && data.previousSets.isEmpty();
      if (!isEmpty) {
        final List<WorkoutInstanceExerciseSet> currentSets =
            new ArrayList<WorkoutInstanceExerciseSet>(data.currentSets);
        // A copy is reversed so the newest set is shown first; the payload's own list keeps its
        // order, which save and prefillFromLastSet rely on.
        Collections.reverse(currentSets);

        if (currentSets.isEmpty()) {
          currentSetsContainer.setVisibility(View.GONE);
        } else {
          currentSetsContainer.setVisibility(View.VISIBLE);
          final int num = currentSets.size();
          for (int i = 0; i < num; ++i) {
            final WorkoutInstanceExerciseSet set = currentSets.get(i);
            // Numbers count down from the top: with 3 sets the rows read 3, 2, 1, so each number
            // matches that set's position in the original order.
            set.setCount = Math.abs(i - num);
            final View view = createSetView(currentSetsContainer, set);
            if (view != null) {
              currentSetsContainer.addView(view);

              // After a reload, the remembered row position is matched against each newly added
              // row to restore the picker values and the highlight.
              if (hasSelectedSet() && selectedSetIndex == currentSetsContainer.indexOfChild(view)) {
                // Re-activate the selected set.
                setPickerFromSet(set);
                view.setActivated(true);
              }
            }
          }
        }

        populatePastSets();

        // Prefill is skipped when prescribed sets will prefill the form, or when a restored
        // selection has already done so.
        if (hasPrescribedWorkout || hasSelectedSet()) {
          // A workout summary will be presented below.
          // A set is also selected, no need to prefill.
        } else {
          prefillFromLastSet();
        }
      } else if (!hasPrescribedWorkout) {
        // This is the very first time. Make a best guess.
        if (!isBodyWeight()) {
          // With no history and no prescription, the exercise's suggested weight is used if
          // present, else the bar weight, together with 10 reps; body weight exercises leave the
          // weight to the stats loader.
          final Integer personalBest =
              data.workoutInstanceExercise.exercise.getSuggestedWeight(getActivity());
          final int barWeight = WeightUnits.getBarWeight(getActivity().getApplicationContext());

          final int weightToUse = personalBest != null ? personalBest : barWeight;
          setPicker.setWeightValue(weightToUse);
        }
        setPicker.setRepsValue(10);
      }

      if (hasPrescribedWorkout) {
        showPrescribedSets(prescribedSets);
      }
    } else {
      // A null payload ends the host activity.
      getActivity().finish();
    }
  }

  @Override
  public void onLoaderReset(final android.support.v4.content.Loader<WorkoutInstanceExercisePayload> loader) {
  }

  /**
   * Receives the value chosen in the barbell fast input dialog.
   */
  @Override
  public void onValue(final float value) {
    setPicker.setWeightValue(value);
  }

  /**
   * Derived from the edit view's visibility, so it reads false during the expand animation until
   * the form is shown.
   */
  public boolean isEditing() {
    return editSetView.getVisibility() == View.VISIBLE;
  }

  /**
   * Builds one row for a current or past set, and returns null when the fragment is detached from
   * its activity, a case the callers check. Only rows in currentSetsContainer get tap-to-edit and
   * the overflow menu.
   */
  private View createSetView(final ViewGroup container, final WorkoutInstanceExerciseSet set) {
    View result = null;

    final FragmentActivity activity = getActivity();
    if (activity != null) {
      result = LayoutInflater.from(activity).inflate(R.layout.item_track_now_set, container, false);

      final SetViewHolder holder = new SetViewHolder(result, set);
      result.setTag(holder);

      holder.set = set;

      holder.countView.setText(String.valueOf(set.setCount));

      // Timed sets show m:ss.mmm instead of a weight: 75,250 ms splits into 1 minute, 15 seconds
      // and 250 ms, giving 1:15.250, and the unit label is hidden.
      if (set.duration != null && set.duration > 0) {
        long milliseconds = set.duration;
        final long minutes =
            TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        milliseconds -= TimeUnit.MINUTES.toMillis(minutes);
        final long seconds =
            TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        milliseconds -= TimeUnit.SECONDS.toMillis(seconds);
        holder.weightView.setText(
            String.format(
                "%d:%02d.%03d", minutes, seconds, milliseconds
            )
        );
        holder.weightLabelView.setVisibility(View.GONE);
      } else {
        // The stored weight is converted to display units and printed with at most one decimal, so
        // 62.5 stays 62.5 and 60.0 prints as 60; a null conversion shows blanks.
        final Float displayWeight = WeightUnits.toDisplayWeight(activity, set.weightRaw);
        String weightText;
        if (displayWeight != null) {
          final DecimalFormat decimalFormat = new DecimalFormat("#.#");
          weightText = decimalFormat.format(displayWeight);
        } else {
          weightText = "___";
        }
        holder.weightView.setText(weightText);
      }
      holder.weightLabelView.setText(WeightUnits.getWeightUnitLabel(activity));

      holder.repsView.setText(String.valueOf(set.reps));

      final View overflow = result.findViewById(R.id.overflow);

      // Past sets are read-only; only rows in the current container can be selected or opened
      // through the overflow menu.
      if (container == currentSetsContainer) {
        result.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            final SetViewHolder holder = (SetViewHolder) view.getTag();
            // The row position is stored rather than the set index; save converts it back to a
            // currentSets index.
            selectedSetIndex = currentSetsContainer.indexOfChild(view);
            setPickerFromSet(holder.set);
            setEditing(true);
            clearActivatedSets();
            view.setActivated(true);
          }
        });

        final PopupMenu menu = new PopupMenu(activity, overflow);
        menu.getMenuInflater().inflate(R.menu.track_now_set_item, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(final MenuItem item) {
            boolean eventHandled = false;

            switch (item.getItemId()) {
              case R.id.edit_set:
                // The overflow button's parent is taken as the row holding the SetViewHolder tag,
                // so the overflow must stay a direct child of the row layout.
                final View target = (View) overflow.getParent();
                final SetViewHolder holder = (SetViewHolder) target.getTag();
                selectedSetIndex = currentSetsContainer.indexOfChild(target);
                setPickerFromSet(holder.set);
                setEditing(true);
                clearActivatedSets();
                target.setActivated(true);
                eventHandled = true;
                break;
              case R.id.delete_set:
                // Delete is passed to the host through onSetSelected with this row's set.
                callbacks.onSetSelected(set);
                eventHandled = true;
                break;
              default:
                // Any other item is only logged as an analytics event and reported as not handled.
                TrackNowFragment.this.trackEvent(
                    new AnalyticsEvent(
                        "UI", "Click", "Overflow", (String) item.getTitle()
                    )
                );
                break;
            }

            return eventHandled;
          }
        });

        overflow.setVisibility(View.VISIBLE);
        overflow.setFocusable(false);
        overflow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            menu.show();
          }
        });
      }
    }

    return result;
  }

  /**
   * The raw stored weight is converted for display before it reaches the picker; body weight
   * exercises keep their profile-driven weight and get only the reps.
   */
  private void setPickerValues(final float weight, final int reps) {
    final Float displayWeight = WeightUnits.toDisplayWeight(getActivity(), weight);

    if (!isBodyWeight() && displayWeight != null) {
      setPicker.setWeightValue(displayWeight);
    }

    setPicker.setRepsValue(reps);
  }

  private void setPickerFromSet(final WorkoutInstanceExerciseSet set) {
    if (set != null) {
      // Unboxes weightRaw and reps, so both must be non-null for any set passed here.
      setPickerValues(set.weightRaw.floatValue(), set.reps.intValue());
    }
  }

  /**
   * Past sets are added from the last list element to the first, each numbered by its position:
   * with 3 past sets, the rows read 3, 2, 1.
   */
  private void populatePastSets() {
    List<WorkoutInstanceExerciseSet> historicalSets = currentData.previousSets;

    pastSetsContainer.removeAllViews();
    if (!historicalSets.isEmpty()) {
      pastSetsContainer.setVisibility(View.VISIBLE);
      pastSetsLabel.setVisibility(View.VISIBLE);

      for (int i = historicalSets.size(); i > 0; i--) {
        final WorkoutInstanceExerciseSet set = historicalSets.get(i - 1);
        set.setCount = i;
        final View view = createSetView(pastSetsContainer, set);
        if (view != null) {
          pastSetsContainer.addView(view);
        }
      }
    }
  }

  private void prefillFromLastSet() {
    // Prefill form with best guess effort.
    WorkoutInstanceExerciseSet lastSet = null;
    // The newest current set is the list's last element; when there are no current sets, the first
    // previous set is used instead.
    if (!currentData.currentSets.isEmpty()) {
      final int sets = currentData.currentSets.size();
      final int index = Math.max(0, sets - 1);
      lastSet = currentData.currentSets.get(index);
    } else if (!currentData.previousSets.isEmpty()) {
      lastSet = currentData.previousSets.get(0);
    }

    if (lastSet != null) {
      setPickerFromSet(lastSet);
    }
  }

  /**
   * Each prescribed entry is a reps count; one tagged set object is built per entry so that each
   * chip carries its number and reps.
   */
  private void showPrescribedSets(List<Integer> prescribedSets) {
    prescribedSetsLabel.setVisibility(View.VISIBLE);
    prescribedSetsLayout.setVisibility(View.VISIBLE);
    prescribedSetsLayout.removeAllViews();

    // Add suggested sets.
    for (int i = 0, size = prescribedSets.size(); i < size; i++) {
      final WorkoutInstanceExerciseSet result = new WorkoutInstanceExerciseSet();
      result.reps = prescribedSets.get(i);
      result.setCount = i + 1;

      final View view =
          LayoutInflater
              .from(getActivity()).inflate(R.layout.item_track_now_suggested_set,
                                           prescribedSetsLayout, false);
      ((TextView) view.findViewById(R.id.count)).setText(
          String.valueOf(result.setCount));
      ((TextView) view.findViewById(R.id.reps)).setText(String.valueOf(result.reps));

      view.setTag(result);

      prescribedSetsLayout.addView(view);
    }
    updateAddSetLabel();

    // Prefill form.
    int currentSetIndex = currentData.currentSets.size();
    final List<Integer> parsedPrescribedSets =
        currentData.workoutInstanceExercise.parsedPrescribedSets();
    // The number of logged sets is the index of the next prescribed entry: with [10, 8, 6] and one
    // set logged, the form gets 8 reps. Once every entry is logged, the last set is used instead.
    if (!parsedPrescribedSets.isEmpty() && currentSetIndex < parsedPrescribedSets.size()) {
      final Integer suggestedWeight =
          currentData.workoutInstanceExercise.exercise.suggestedLbs;

      // The exercise's suggested pounds are used when present, otherwise the bar weight.
      final Integer initialWeight =
          suggestedWeight != null ? suggestedWeight : WeightUnits
              .getBarWeight(getActivity());

      final Integer prescribedWeight = parsedPrescribedSets.get(currentSetIndex);
      setPickerValues(initialWeight, prescribedWeight);
      // Bar weight is already in display units, so it goes to the picker unconverted.
      if (suggestedWeight == null && !isBodyWeight()) {
        setPicker.setWeightValue(initialWeight);
      }
    } else {
      prefillFromLastSet();
    }
  }

  /**
   * Discarding closes the form and then also reports onAddExerciseRequested to the host.
   */
  public void cancelEditing() {
    finishEditing();
    callbacks.onAddExerciseRequested();
  }

  /**
   * Barbell exercises get a dialog seeded with the current weight, whose result comes back through
   * onValue. Other exercises get a whole-number weight picker, whose result both fills the picker
   * and is sent to the host in pounds.
   */
  void showFastInput() {
    final FragmentManager fragmentManager = TrackNowFragment.this.getChildFragmentManager();
    if (usesBarbell()) {
      final FastInputDialogFragment fragment =
          FastInputDialogFragment.newInstance(setPicker.getWeightValue());
      fragment.listener = this;
      fragment.show(fragmentManager, "fast_input");
    } else {
      final WeightPickerFragment fragment = WeightPickerFragment.newInstance();
      fragment.weightListener = new WeightPickedListener() {
        @Override
        public void onWeightPicked(final int weight) {
          setPicker.setWeightValue(weight);

          // Metric values are converted to pounds and rounded, so 80 kg becomes about 176.37 and
          // is sent as 176.
          float weightLbs;
          if (AppPreferences.getInstance(getActivity()).isMetric()) {
            weightLbs = weight / 0.453592F;
          } else {
            weightLbs = weight;
          }
          callbacks.onSetIdRemoved(Math.round(weightLbs));
        }
      };
      fragment.show(fragmentManager, "fast_input");
    }
  }

  /**
   * The label is refreshed first. Only an opening in portrait animates, and only while the form is
   * hidden, so repeated calls don't restart it; every other call, including setEditing(false),
   * shows the form at once.
   */
  private void setEditing(final boolean isEditing) {
    updateAddSetLabel();

    if (!isLandscape && isEditing) {
      if (editSetView.getVisibility() == View.GONE) {
        expandAnimator.start();
      }
    } else {
      addSetView.setVisibility(View.GONE);
      editSetView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * In portrait the collapse runs only from the open state, while landscape swaps the views
   * directly. Either way the selection is cleared, so save must read selectedSetIndex before
   * calling this.
   */
  private void finishEditing() {
    updateAddSetLabel();

    if (!isLandscape) {
      if (editSetView.getVisibility() == View.VISIBLE) {
        collapseAnimator.start();
      }
    } else {
      editSetView.setVisibility(View.GONE);
      addSetView.setVisibility(View.VISIBLE);
    }

    clearActivatedSets();
    selectedSetIndex = -1;
  }

  /**
   * With [10, 8, 6] prescribed, 0 logged sets reads log_first_set, 1 or 2 read log_next_set, and 3
   * or more read add_new_set, which is also used when nothing is prescribed.
   */
  private void updateAddSetLabel() {
    if (currentData != null) {
      final int currentSetIndex = currentData.currentSets.size();
      final List<Integer> prescribedSets =
          currentData.workoutInstanceExercise.parsedPrescribedSets();
      if (prescribedSets.isEmpty() || prescribedSets.size() <= currentSetIndex) {
        addSetText.setText(R.string.add_new_set);
      } else {
        if (currentSetIndex == 0) {
          addSetText.setText(R.string.log_first_set);
        } else {
          addSetText.setText(R.string.log_next_set);
        }
      }
    }
  }

  /**
   * Receives the results of the profile stats loader, which is started only for body weight and
   * cardio exercises.
   */
  private LoaderManager.LoaderCallbacks<ProfileStatsEntry> profileLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<ProfileStatsEntry>() {
        @Override
        public Loader<ProfileStatsEntry> onCreateLoader(final int id, final Bundle args) {
          return new ProfileStatsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(final Loader<ProfileStatsEntry> loader,
                                   final ProfileStatsEntry stats) {
          // Without stats, a default of 175 is shown and the flag makes the opening form prompt
          // for body weight; otherwise the stored weight is converted and rounded to a whole
          // display value.
          bodyWeightMissing = stats == null;
          if (bodyWeightMissing) {
            setPicker.setWeightValue(175.0F);
          } else {
            final float displayWeight =
                WeightUnits.toDisplayWeight(getActivity(), stats.weight.floatValue());
            setPicker.setWeightValue(Math.round(displayWeight));
          }
        }

        @Override
        public void onLoaderReset(final Loader<ProfileStatsEntry> loader) {
        }
      };

  /**
   * Walks the first currentSets.size() rows of the container, relying on there being exactly one
   * row per current set.
   */
  final void clearActivatedSets() {
    final int count = currentData.currentSets.size();
    for (int i = 0; i < count; i++) {
      currentSetsContainer.getChildAt(i).setActivated(false);
    }
  }

  /**
   * -1 is the only value meaning no selection; finishEditing resets the index to it.
   */
  private boolean hasSelectedSet() {
    return selectedSetIndex != -1;
  }

  @Override
  public void onDialogHmsSet(final long duration) {
    setPicker.setDuration(duration);
  }

  /**
   * These equipment and muscle group checks read currentData, so they only work after the content
   * load.
   */
  private boolean usesBarbell() {
    return Equipment.BARBELL.equals(currentData.workoutInstanceExercise.exercise.equipment);
  }

  private boolean isCardio() {
    return MuscleGroup.CARDIO.equals(currentData.workoutInstanceExercise.exercise.muscleGroup);
  }

  private boolean isBodyWeight() {
    return Equipment.BODY_WEIGHT.equals(currentData.workoutInstanceExercise.exercise.equipment);
  }
}

/*
 * Card view that shows one day's workout instance: title, status icon, exercise rows and either a
 * track/schedule area or a review/completed area. The constructor inflates the layout once and
 * caches its views. bindWorkoutInstanceItem then rebuilds the rows and visibility from a
 * WorkoutInstanceItem. setOnActionClickListener and setOnMenuClickListener wire the buttons and
 * popup menus. Both menus read the bound item, so an item must be bound before
 * setOnMenuClickListener is called. Each later bind refreshes both menus' items.
 */
package com.dralerex.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;
import com.dralerex.android.analytics.CircleTransform;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.MuscleGroupStyles;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.List;

/**
 * Card for one day's workout instance, with its exercises, status and schedule actions. It can be
 * rebound through bindWorkoutInstanceItem.
 */
public final class WorkoutDayCard extends CardView {
    private final View toolbar;
    private final TextView title;
    private final ImageView statusIcon;
    private final LinearLayout exercisesContainer;
    private final ImageButton overflowButton, helpButton, trackNowButton;
    private final ImageView reviewButton;
    private final ViewGroup scheduledContainer;
    private final TextView scheduleText;
    private final ImageView scheduleIcon;
    private final View completedText;
    /**
     * Maps muscle groups to drawable ids for exercise rows without sets; groups missing from the
     * map fall back to a generic icon.
     */
    private HashMap<MuscleGroup, Integer> muscleIcons;
    private AppPreferences preferences;
    /**
     * Read once in the constructor, so a preference change is seen only by cards created
     * afterwards.
     */
    private boolean showOnTheFlyHint;
    /**
     * Last bound item; the click listeners and the menu update methods read it at the time they
     * run.
     */
    WorkoutInstanceItem workoutItem;
    /**
     * Both menus stay null until setOnMenuClickListener runs, and the update methods do nothing
     * while they are null.
     */
    PopupMenu scheduledMenu;
    PopupMenu overflowMenu;
    ExerciseCardListener exerciseClickListener;

    public WorkoutDayCard(Context context) {
        super(context, null, R.attr.cardViewStyle);
        setPreventCornerOverlap(false);
        muscleIcons = MuscleGroupStyles.getIconMap();

        // Inflating with this card as parent attaches the layout directly, so root is the card
        // itself.
        final View root = LayoutInflater.from(context).inflate(R.layout.item_workout_day_card, this);
        toolbar = root.findViewById(R.id.toolbar);
        title = (TextView) root.findViewById(R.id.title);
        statusIcon = (ImageView) root.findViewById(R.id.status_icon);
        exercisesContainer = (LinearLayout) root.findViewById(R.id.exercices_container);
        overflowButton = (ImageButton) root.findViewById(R.id.btn_overflow);
        helpButton = (ImageButton) root.findViewById(R.id.btn_help);
        helpButton.setColorFilter(getResources().getColor(R.color.gym_lt_gray));
        trackNowButton = (ImageButton) root.findViewById(R.id.btn_track_now);
        trackNowButton.setColorFilter(getResources().getColor(R.color.gym_red));
        reviewButton = (ImageView) root.findViewById(R.id.btn_review);
        scheduledContainer = (ViewGroup) root.findViewById(R.id.scheduled_container);
        scheduledContainer.setVisibility(View.VISIBLE);
        scheduleText = (TextView) root.findViewById(R.id.schedule);
        scheduleIcon = (ImageView) root.findViewById(R.id.icon_schedule);
        scheduleIcon.setColorFilter(getResources().getColor(R.color.gym_gray));
        completedText = root.findViewById(R.id.completed_text);
        preferences = AppPreferences.getInstance(context);
        // The hint is shown while the preference is absent or false.
        showOnTheFlyHint = preferences.preferences.getBoolean("on_the_fly_hint", false) == false;
    }

    /**
     * Updates every view from the item and replaces the exercise rows. It can be called repeatedly
     * on the same card. The item's setsByExercise must hold a list for every exercise in
     * exercises, because each list's size is read without a null check.
     */
    public void bindWorkoutInstanceItem(WorkoutInstanceItem workoutInstanceItem, ExerciseCardListener mListener) {
        new StringBuilder("setWorkoutInstanceItem workoutInstanceItem = ").append(workoutInstanceItem);
        workoutItem = workoutInstanceItem;
        WorkoutInstance workoutInstance = workoutInstanceItem.workoutInstance;
        setExerciseClickListener(mListener);

        Context context = getContext();
        Resources res = getResources();

        title.setText(TextUtils.isEmpty(workoutInstance.name) ? context.getResources().getString(R.string.untitled) : workoutInstance.name);
        // Icon is shown once the instance is completed or started (started > 0): green when
        // completed, light gray otherwise.
        boolean showStatus = workoutInstance.completed || workoutInstance.started > 0;
        statusIcon.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        final int sColorCompleted = res.getColor(R.color.gym_green);
        final int sColorDraft = res.getColor(R.color.gym_lt_gray);
        final int color = workoutInstance.completed ? sColorCompleted : sColorDraft;
		statusIcon.setColorFilter(color);
		
        // An instance without a localId is styled as a draft: gray title, no overflow menu, and
        // the help button only while the hint flag is set.
        if (workoutInstance.localId == null) {
            title.setTextColor(sColorDraft);
            overflowButton.setVisibility(View.GONE);
            helpButton.setVisibility(showOnTheFlyHint ? View.VISIBLE : View.GONE);
        } else {
            title.setTextColor(res.getColor(R.color.gym_dark_text));
            overflowButton.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.GONE);
        }

        if (workoutInstance.completed) {
            // Show "REVIEW" button instead of the track button and scheduled info
            trackNowButton.setVisibility(View.GONE);
            reviewButton.setVisibility(View.VISIBLE);
            scheduledContainer.setVisibility(View.GONE);
            completedText.setVisibility(View.VISIBLE);
        } else {
            // Show the scheduled info and track button so the user can start tracking
            // this workout
            reviewButton.setVisibility(View.GONE);
            // Days after today hide the track button, since only today or past days can be tracked
            // from here.
            boolean futureInstance = workoutInstance.day > DateHelper.today();
            trackNowButton.setVisibility(futureInstance ? View.GONE : View.VISIBLE);
            scheduledContainer.setVisibility(View.VISIBLE);
            completedText.setVisibility(View.GONE);
            // When the linked workout is marked deleted, the on-the-fly label replaces the
            // schedule description.
            boolean workoutDeleted = (workoutItem.workoutInstance.workout != null && workoutItem.workoutInstance.workout.deleted == true);
            scheduleText.setText(workoutDeleted ? getContext().getString(R.string.on_the_fly) : workoutInstance.getTodayScheduleDescription(context, false));
        }
        trackNowButton.setFocusable(false);
        overflowButton.setFocusable(false);
        reviewButton.setFocusable(false);
        helpButton.setFocusable(false);
        scheduledContainer.setFocusable(false);
        completedText.setFocusable(false);

        // Cleared first so rebinding does not stack rows from an earlier item.
        exercisesContainer.removeAllViews();
        List<WorkoutInstanceExercise> wieList = workoutItem.exercises;
        int numItems = wieList.size();
        // With no exercises the toolbar and its border are hidden and a single add-exercise row is
        // shown. Its click goes to onWorkoutInstanceRemoved.
        if (numItems == 0) {
            // add view prompting to add an exercise
            toolbar.setVisibility(View.GONE);
            findViewById(R.id.toolbar_border).setVisibility(View.GONE);
            final View exerciseItem = LayoutInflater.from(context).inflate(R.layout.item_workout_card_exercise,
                    exercisesContainer, false);
            exerciseItem.setClickable(true);
            exerciseItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    exerciseClickListener.onWorkoutInstanceRemoved(workoutItem);
                }
            });
            // Overrides the earlier visibility choice, so an empty card never shows the overflow
            // button even when localId is set.
            overflowButton.setVisibility(View.GONE);
            ((TextView) exerciseItem.findViewById(android.R.id.text1)).setText(R.string.add_exercise);
            TextView subtitle = (TextView) exerciseItem.findViewById(android.R.id.text2);
            if (workoutItem.workoutInstance.localId == null) {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(R.string.create_a_workout_on_the_fly);
            } else {
                subtitle.setVisibility(View.GONE);
            }
            ImageView icon = (ImageView) exerciseItem.findViewById(android.R.id.icon);
            icon.setBackgroundResource(R.drawable.bg_circle_red);
            icon.setImageResource(R.drawable.ic_action_add_default);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
            icon.setPadding(padding, padding, padding, padding);
            exercisesContainer.addView(exerciseItem);
        } else {
            // add each exercise
            toolbar.setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_border).setVisibility(View.VISIBLE);
            // On a completed instance, exercises with no logged sets get no row of their own. They
            // are only counted here.
            int skipped = 0;
            for (int i = 0; i < numItems; i++) {
                WorkoutInstanceExercise wie = wieList.get(i);
                int setCount = workoutItem.setsByExercise.get(wie).size();
                if (workoutInstance.completed && setCount <= 0) {
                    skipped++;
                    continue;
                } else {
                    final Exercise exercise = wie.exercise;
                    final View exerciseItem = LayoutInflater.from(context).inflate(
                            R.layout.item_workout_card_exercise, exercisesContainer, false);
                    exerciseItem.setClickable(true);
                    exerciseItem.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            exerciseClickListener.onExerciseSelected(exercise);
                        }
                    });
                    ((TextView) exerciseItem.findViewById(android.R.id.text1)).setText(exercise.name);
                    String equipmentName = exercise.equipment.getName();
                    TextView subtitle = (TextView) exerciseItem.findViewById(android.R.id.text2);
                    if (TextUtils.isEmpty(equipmentName)) {
                        subtitle.setVisibility(View.GONE);
                    } else {
                        subtitle.setVisibility(View.VISIBLE);
                        subtitle.setText(equipmentName);
                    }

                    ImageView icon = (ImageView) exerciseItem.findViewById(android.R.id.icon);
                    // Exercises with at least one set show a done check on a red circle. Others
                    // show their muscle-group image, loaded by Picasso, fitted, center-cropped and
                    // made circular.
                    if (setCount > 0) {
                        icon.setBackgroundResource(R.drawable.bg_circle_red);
                        icon.setImageResource(R.drawable.ic_action_done);
                        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
                        icon.setPadding(padding, padding, padding, padding);

                    } else {
                        Integer resId = muscleIcons.get(exercise.muscleGroup);
                        if (resId == null)
                            resId = R.drawable.ic_muscle_other;
                        // Padding is cleared so the circular image fills the icon, unlike the
                        // padded done check.
                        icon.setPadding(0, 0, 0, 0);
                        RequestCreator creator = Picasso.with(getContext()).load(resId);
                        creator.fit();
                        creator.centerCrop().transform(new CircleTransform()).into(icon, null);
                    }
                    exercisesContainer.addView(exerciseItem);
                }
            }
            // One summary row follows the listed exercises. Example: a completed instance with 5
            // exercises, 2 of them without sets, gives 3 exercise rows plus a summary row whose
            // icon text is "2" and whose label is the plural exercises string for 2 plus the
            // skipped string.
            if (skipped > 0) {
                Resources r = getResources();
                View skippedView = LayoutInflater.from(context).inflate(
                        R.layout.item_workout_card_exercises_skipped, exercisesContainer, false);
                skippedView.setClickable(true);
                skippedView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        new StringBuilder("createUnstartedExercisesView : onSkippedExerciseItemClick : mWorkoutInstanceItem = ")
                                .append(workoutItem.toString());
                        exerciseClickListener.onWorkoutInstanceChanged(workoutItem);
                    }
                });
                ((TextView) skippedView.findViewById(android.R.id.text1)).setText(r.getQuantityString(
                        R.plurals.exercises, skipped)
                        + " "
                        + r.getString(R.string.skipped));
                ((TextView) skippedView.findViewById(android.R.id.icon)).setText(String.valueOf(skipped));
                exercisesContainer.addView(skippedView);
            }
        }
        // Keeps menu items in line with the newly bound instance; neither call does anything
        // before setOnMenuClickListener.
        updateScheduledMenu();
        updateOverflowMenu();
    }

    public void setExerciseClickListener(ExerciseCardListener mListener) {
        this.exerciseClickListener = mListener;
    }

    /**
     * One listener serves four controls, so it must tell them apart by the view passed in. A later
     * setOnMenuClickListener call replaces the schedule area's listener, and whichever of the two
     * methods runs last decides it.
     */
    public void setOnActionClickListener(OnClickListener listener) {
        trackNowButton.setOnClickListener(listener);
        scheduledContainer.setOnClickListener(listener);
        reviewButton.setOnClickListener(listener);
        helpButton.setOnClickListener(listener);
    }

    /**
     * Builds both popup menus with one shared item listener. It makes tapping the schedule area
     * open its menu and tapping the overflow button open the other.
     */
    public void setOnMenuClickListener(PopupMenu.OnMenuItemClickListener listener) {
        scheduledMenu = createPopupMenu(scheduledContainer, R.menu.popup_scheduled_workout, listener);
        updateScheduledMenu();
        scheduledContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduledMenu.show();
            }
        });
        overflowMenu = createPopupMenu(overflowButton, R.menu.workout_item_overflow, listener);
        updateOverflowMenu();
        overflowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowMenu.show();
            }
        });
    }

    /**
     * The continue-tracking item is visible only for completed instances; both flags read the same
     * field.
     */
    private void updateOverflowMenu() {
        if (overflowMenu != null) {
            final boolean showCTA = workoutItem.workoutInstance.completed;
            final boolean canContinue = workoutItem.workoutInstance.completed;
            MenuItem ctaItem = overflowMenu.getMenu().findItem(R.id.menu_continue_tracking);
            if (ctaItem != null) {
                ctaItem.setVisible(showCTA || canContinue);
            }
        }
    }

    /**
     * Choosing items: an instance dated today shows remove-today, a recurring one (non-null
     * schedule) shows remove-schedule, and one that is neither shows plain remove. Example: a
     * recurring instance today shows the first two; a one-off on another day shows only remove.
     * The remove-today title switches to remove-from-schedule when the linked workout is marked
     * deleted.
     */
    private void updateScheduledMenu() {
        if (scheduledMenu != null) {
            boolean forToday = DateHelper.isToday(workoutItem.workoutInstance.day);
            boolean recurring = workoutItem.workoutInstance.schedule != null;

            MenuItem removeTodayItem = scheduledMenu.getMenu().findItem(R.id.menu_remove_today);
            if (removeTodayItem != null) {
                removeTodayItem.setVisible(forToday);
                boolean workoutDeleted = workoutItem.workoutInstance.workout != null
                        && workoutItem.workoutInstance.workout.deleted;
                removeTodayItem
                        .setTitle(workoutDeleted ? R.string.remove_from_schedule
                                : R.string.remove_from_today);
            }

            MenuItem removeScheduleItem = scheduledMenu.getMenu().findItem(R.id.menu_remove_schedule);
            if (removeScheduleItem != null) {
                removeScheduleItem.setVisible(recurring);
            }

            MenuItem removeItem = scheduledMenu.getMenu().findItem(R.id.menu_remove);
            if (removeItem != null) {
                removeItem.setVisible(forToday == false && recurring == false);
            }
        }
    }

    /**
     * Each call makes a new menu from the resource and anchors it to the given view.
     */
    private PopupMenu createPopupMenu(View anchor, int menuResId, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenuInflater().inflate(menuResId, menu.getMenu());
        menu.setOnMenuItemClickListener(listener);
        return menu;
    }
}

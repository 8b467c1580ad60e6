/*
 * Card that shows either a workout template (setWorkoutItem) or a workout instance
 * (setWorkoutInstanceItem). It displays a title, the exercise names joined by commas, a thumbnail
 * area colored by the first muscle group, and action buttons tinted in that color. The shared
 * helpers loadMuscleIcons and getThumbBgColor read workoutItem first, so instance data drives them
 * only while workoutItem is null. Click and menu listeners go on the inner buttons, not the card.
 * setOnMenuClickListener sets its menu items' visibility from whichever instance was bound before
 * the call.
 */
package com.dralerex.android.ui.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.MuscleGroupStyles;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public final class WorkoutCardView extends CardView {

    private TextView titleView;
    private TextView subTitleView;
    private ImageView thumbView;
    private View thumbContainer;
    private ImageButton trackNowButton;
    private ImageButton scheduleButton;
    private ViewGroup scheduledContainer;
    private ImageView reviewButton;
    private TextView scheduleText;
    private ImageView scheduleIcon;
    private TextView completedText;
    private WorkoutItem workoutItem;
    private WorkoutInstanceItem workoutInstanceItem;
    private HashMap<MuscleGroup, Integer> muscleGroupColors;
    private int defaultColor;
    private int thumbSize;

    /**
     * Created in setOnMenuClickListener and shown by the click handlers installed there; both stay
     * null until that call.
     */
    PopupMenu scheduledMenu, workoutMenu;

    public WorkoutCardView(Context context) {
        // Passes through the byte and char overloads to the constructor that builds the view; the
        // extra arguments are not read.
        this(context, (byte)0);
    }

    private WorkoutCardView(Context context, byte ignored) {
        this(context, '\0');
    }

    private WorkoutCardView(Context context, char ignoredChar) {
        super(context, null, 0);

        // Turns off CardView's extra inner padding that keeps content clear of the rounded
        // corners.
        setPreventCornerOverlap(false);

        // Maps each muscle group to an int that loadMuscleIcons passes to Picasso as a resource
        // id.
        muscleGroupColors = MuscleGroupStyles.getIconMap();
        // Used by getThumbBgColor when the bound item has no exercises.
        defaultColor = getContext().getResources().getColor(R.color.gym_red);
        // Appended as the last path segment of the thumbnail URL.
        thumbSize = getResources().getDimensionPixelOffset(R.dimen.list_media_height);

        // With this card as root, inflate attaches the layout and returns the card itself, so the
        // lookups below search the whole card.
        View child = LayoutInflater.from(context).inflate(R.layout.item_workout_card, this);

        thumbContainer = child.findViewById(R.id.thumb_container);
        titleView = (TextView)child.findViewById(R.id.title);
        subTitleView = (TextView)child.findViewById(R.id.sub_title);
        thumbView = (ImageView)child.findViewById(R.id.thumb);
        trackNowButton = (ImageButton)child.findViewById(R.id.btn_track_now);
        scheduleButton = (ImageButton)child.findViewById(R.id.btn_schedule);
        scheduledContainer = (ViewGroup)child.findViewById(R.id.scheduled_container);
        reviewButton = (ImageView)child.findViewById(R.id.btn_review);
        scheduleText = (TextView)child.findViewById(R.id.schedule);
        scheduleIcon = (ImageView)child.findViewById(R.id.icon_schedule);
        completedText = (TextView)child.findViewById(R.id.completed_text);
    }

    /**
     * Binds a workout template. It fills the title and exercise list, colors the thumbnail area,
     * and shows either a remote image or the muscle icons. The schedule and track buttons are
     * shown and the scheduled area is hidden.
     */
    public void setWorkoutItem(WorkoutItem workoutItem) {
        this.workoutItem = workoutItem;
        Context context = getContext();
        List<Exercise> exercises = this.workoutItem.exercises;

        titleView.setText(this.workoutItem.workout.name);

        String subTitle;
        // An empty list shows the no-exercises string. Otherwise names are joined, for example
        // Squat, Bench gives "Squat, Bench"; the first flag skips the separator before the first
        // name.
        if (exercises.isEmpty()) {
            subTitle = context.getString(R.string.no_exercises);
        } else {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (Exercise exercise : exercises) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                sb.append(exercise.name);
            }
            subTitle = sb.toString();
        }
        subTitleView.setText(subTitle);

        int color = getThumbBgColor();
        thumbContainer.setBackgroundColor(color);

        // With an image path, the server thumbnail is loaded and the muscle icons are hidden.
        // Without one, the icons are shown and any earlier request for thumbView is cancelled, so
        // it cannot fill the cleared image later.
        if (!TextUtils.isEmpty(this.workoutItem.workout.path)) {
            String thumburl = getWorkoutImageUrl();
            RequestCreator request = Picasso.with(getContext()).load(thumburl);
            // fit waits for thumbView's measured size and resizes to it; centerCrop then fills
            // that size and crops the overflow.
            request.fit();
            request.centerCrop()
                    .transform(new CropTransformation())
                    .into(thumbView, null);

            hideMuscleIcons();
        } else {
            loadMuscleIcons();
            Picasso.with(getContext()).cancelRequest(thumbView);
            thumbView.setImageDrawable(null);
        }

        // Template cards never show the scheduled area; both action buttons are offered.
        scheduledContainer.setVisibility(View.GONE);
        scheduleButton.setVisibility(View.VISIBLE);
        trackNowButton.setVisibility(View.VISIBLE);

        applyTint(color);
    }

    /**
     * Runs at the end of both setters. It makes each action view non-focusable and tints icons and
     * texts in the thumbnail color.
     */
    private void applyTint(int color) {
        trackNowButton.setFocusable(false);
        scheduleButton.setFocusable(false);
        completedText.setFocusable(false);
        reviewButton.setFocusable(false);
        scheduledContainer.setFocusable(false);

        trackNowButton.setColorFilter(color);
        scheduleButton.setColorFilter(color);
        scheduleIcon.setColorFilter(color);
        reviewButton.setColorFilter(color);

        completedText.setTextColor(color);
        scheduleText.setTextColor(color);
    }

    /**
     * Binds a workout instance. The title comes from its workout and the list from each entry's
     * nested exercise. Muscle icons always replace the thumbnail image. The buttons then switch
     * between the completed state and the pending state.
     */
    public void setWorkoutInstanceItem(WorkoutInstanceItem workoutInstanceItem) {
        this.workoutInstanceItem = workoutInstanceItem;
        Context context = getContext();
        List<WorkoutInstanceExercise> exercises = this.workoutInstanceItem.exercises;

        titleView.setText(this.workoutInstanceItem.workoutInstance.workout.name);

        String subTitle;
        if (exercises.isEmpty()) {
            subTitle = context.getString(R.string.no_exercises);
        } else {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (WorkoutInstanceExercise exercise : exercises) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                sb.append(exercise.exercise.name);
            }
            subTitle = sb.toString();
        }
        subTitleView.setText(subTitle);

        // Reads workoutItem first, so this instance's data counts only when no template was bound
        // to this card.
        int color = getThumbBgColor();

        thumbContainer.setBackgroundColor(color);

        // Instances never load a remote thumbnail, so the image is cleared.
        loadMuscleIcons();
        thumbView.setImageDrawable(null);

        WorkoutInstance workoutInstance = workoutInstanceItem.workoutInstance;
        if (workoutInstance != null) {
            // Completed: review button and "completed" text are shown; tracking and the scheduled
            // area are hidden.
            if (workoutInstance.completed) {
                scheduledContainer.setVisibility(View.GONE);
                trackNowButton.setVisibility(View.GONE);

                reviewButton.setVisibility(View.VISIBLE);
                completedText.setVisibility(View.VISIBLE);

                String completed = context.getString(R.string.completed_cap);
                completedText.setText(completed);
            } else {
                // Pending: shows the schedule description, and track now is first made visible and
                // then limited below.
                scheduledContainer.setVisibility(View.VISIBLE);
                trackNowButton.setVisibility(View.VISIBLE);

                reviewButton.setVisibility(View.GONE);
                completedText.setVisibility(View.GONE);

                String schedule = workoutInstance.getScheduleDescription(context, true);
                scheduleText.setText(schedule);

                boolean today = DateHelper.isToday(workoutInstance.day);
                // Replaces the VISIBLE set above, so track now appears only when the instance's
                // day is today.
                trackNowButton.setVisibility(today ? View.VISIBLE : View.GONE);
            }
            // Hidden in both the completed and pending states.
            scheduleButton.setVisibility(View.GONE);
        }

        applyTint(color);
    }

    /**
     * Does not call super, so the card itself gets no listener. The same listener goes to track
     * now, the schedule button and the scheduled area, so it must tell them apart by the view it
     * receives.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        trackNowButton.setOnClickListener(l);
        trackNowButton.setFocusable(false);
        scheduleButton.setOnClickListener(l);
        scheduleButton.setFocusable(false);
        scheduledContainer.setOnClickListener(l);
        scheduledContainer.setFocusable(false);
    }

    /**
     * Builds both popup menus with l as their item listener. It then replaces the click listeners
     * that setOnClickListener put on the scheduled area and schedule button, so those open menus
     * instead; track now keeps its listener.
     */
    public void setOnMenuClickListener(OnMenuItemClickListener l) {
        scheduledMenu = createPopupMenu(scheduledContainer, R.menu.popup_scheduled_workout, l);
        // Menu items are adjusted only when an instance is bound. Remove-today shows for today's
        // instance, remove-schedule when it has a schedule, and plain remove when neither holds. A
        // scheduled instance dated today shows the first two and hides the third.
        if (workoutInstanceItem != null) {
            boolean today = DateHelper.isToday(workoutInstanceItem.workoutInstance.day);
            boolean scheduled = workoutInstanceItem.workoutInstance.schedule != null;

            MenuItem menuRemoveToday = scheduledMenu.getMenu().findItem(R.id.menu_remove_today);
            // findItem returns null when the menu resource lacks that id.
            if (menuRemoveToday != null) {
                menuRemoveToday.setVisible(today);
            }
            MenuItem menuRemoveSchedule = scheduledMenu.getMenu().findItem(R.id.menu_remove_schedule);
            if (menuRemoveSchedule != null) {
                menuRemoveSchedule.setVisible(scheduled);
            }
            MenuItem menuRemove = scheduledMenu.getMenu().findItem(R.id.menu_remove);
            if (menuRemove != null) {
                menuRemove.setVisible(!today && !scheduled);
            }
        }

        scheduledContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduledMenu.show();
            }
        });
        scheduledContainer.setFocusable(false);

        workoutMenu = createPopupMenu(scheduleButton, R.menu.popup_workout, l);
        scheduleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                workoutMenu.show();
            }
        });
        scheduleButton.setFocusable(false);
    }

    /**
     * Shows at most three muscle icons. It first hides all three, so a card rebound with fewer
     * groups drops old icons. Two groups, for example, show icon1 and icon2 while icon3 stays
     * hidden.
     */
    private void loadMuscleIcons() {
        hideMuscleIcons();
        Context context = getContext();
        List<MuscleGroup> muscleGroups =
                workoutItem != null ? workoutItem.muscleGroups : workoutInstanceItem.muscleGroups;
        for (int i = 0; i < muscleGroups.size() && i != 3; ++i) {
            // Relies on muscle_icon1 to muscle_icon3 having consecutive resource ids.
            ImageView muscleIcon = (ImageView)findViewById(R.id.muscle_icon1 + i);
            muscleIcon.setVisibility(View.VISIBLE);

            // Each group shown needs an entry in the map, because the Integer is unboxed here.
            int color = muscleGroupColors.get(muscleGroups.get(i));
            // load(int) treats the value as a resource id; the placeholder shows until it loads.
            RequestCreator request = Picasso.with(context).load(color);
            request.fit();
            request.centerInside()
                    .transform(new MuscleIconTransformation())
                    .placeholder(R.drawable.ic_muscle_other)
                    .into(muscleIcon, null);
        }
    }

    /**
     * Anchors a popup at v, inflates menuRes into it and routes item clicks to l; nothing appears
     * until show is called.
     */
    private PopupMenu createPopupMenu(View v, int menuRes, OnMenuItemClickListener l) {
        PopupMenu menu = new PopupMenu(getContext(), v);
        menu.getMenuInflater().inflate(menuRes, menu.getMenu());
        menu.setOnMenuItemClickListener(l);
        return menu;
    }

    private void hideMuscleIcons() {
        for (int i = 0; i < 3; ++i) {
            ImageView muscleIcon = (ImageView)findViewById(R.id.muscle_icon1 + i);
            muscleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The bound item with no exercises gives defaultColor. Otherwise the color comes from the
     * first muscle group, or from CUSTOM when exercises exist but no groups are listed.
     * workoutItem takes precedence when both items are set.
     */
    protected int getThumbBgColor() {
        int color;
        if (workoutItem != null) {
            if (workoutItem.exercises.isEmpty()) {
                color = defaultColor;
            } else {
                List<MuscleGroup> muscleGroups = workoutItem.muscleGroups;
                MuscleGroup muscleGroup = muscleGroups.isEmpty() ? MuscleGroup.CUSTOM : muscleGroups.get(0);
                color = MuscleGroupStyles.getColor(muscleGroup);
            }
        } else {
            if (workoutInstanceItem.exercises.isEmpty()) {
                color = defaultColor;
            } else {
                List<MuscleGroup> muscleGroups = workoutInstanceItem.muscleGroups;
                MuscleGroup muscleGroup = muscleGroups.isEmpty() ? MuscleGroup.CUSTOM : muscleGroups.get(0);
                color = MuscleGroupStyles.getColor(muscleGroup);
            }
        }
        return color;
    }

    private String getWorkoutImageUrl() {
        // No slash is added after the server URL. Path "abc" with size 120 gives server URL +
        // "content/media/abc/120".
        return AppPreferences.getInstance(getContext()).getServerUrl() + "content/media/" + workoutItem.workout.path + '/' + thumbSize;
    }
}

/*
 * Shows the workouts for one day as cards and forwards card actions to the hosting activity
 * through WorkoutDayCallbacks. onActivityCreated builds the list header, an intro hint
 * (ScheduleActivity only, until the "agenda_frag_hint" preference is set), the adapter, and a
 * content layout holding a card that creates a workout on this day. It then starts loader 0 with
 * DayWorkoutsLoader. onLoadFinished fills the adapter and picks the list's empty view: the hint
 * container while the hint is pending, otherwise the content layout plus the fab. Dismissing the
 * hint clears hintContainer and restarts the loader, so the next result takes the second path.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;
import com.dralerex.android.ScheduleActivity;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AnimationHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.broadcast.DayWorkoutsLoader;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.ui.adapters.ScheduledWorkoutAdapter;
import com.dralerex.android.ui.adapters.ScheduledWorkoutListener;
import com.dralerex.android.ui.views.ExerciseCardListener;
import com.dralerex.android.ui.views.WorkoutDayCard;
import com.dralerex.android.ui.views.WorkoutInstanceItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class WorkoutDayFragment
        extends FabFragment
        implements LoaderManager.LoaderCallbacks,
        ScheduledWorkoutListener,
        ExerciseCardListener {

    /**
     * Key that newInstance and onCreate share for the day.
     */
    private static final String ARG_DAY = "arg_day";

    /**
     * The day in DateHelper's int form. It is compared with DateHelper.today(), turned into a
     * Calendar for the card title, and passed to the loader and the create callbacks.
     */
    int day;

    /**
     * List header with a button to the scheduler. It is added to the list only in
     * ScheduleActivity, and a non-empty load makes it visible.
     */
    private View headerView;

    /**
     * Message shown when the day has no items. It is created only in ScheduleActivity, so
     * elsewhere it stays null and the visibility checks skip it.
     */
    private View emptyView;

    private ScheduledWorkoutAdapter adapter;

    WorkoutDayCallbacks callbacks;

    private LinearLayout contentLayout;

    /**
     * Non-null while the intro hint is pending, which makes onLoadFinished use it as the empty
     * view and hide the fab. The runnable from scheduleListAnimation sets it back to null.
     */
    ViewGroup hintContainer;

    /**
     * Build the fragment through this method, because onCreate reads the day from the arguments
     * with no null check.
     */
    public static WorkoutDayFragment newInstance(int day) {
        final WorkoutDayFragment fragment = new WorkoutDayFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_DAY, day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        day = getArguments().getInt(ARG_DAY);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement WorkoutDayCallbacks fails here, at attach time, rather
        // than at the first callback.
        try {
            this.callbacks = (WorkoutDayCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DayFragment.Callbacks");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_card_listview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host decides the layout: the header, hint and emptyView exist only in
        // ScheduleActivity, and the plain no-workouts text only elsewhere.
        final boolean isScheduleActivity = getActivity() instanceof ScheduleActivity;
        final Resources resources = getResources();

        ListView listView = getListView();

        // Built for every host so it is never null, but added to the list only in the branch
        // below.
        headerView = createHeaderView(null);
        if (isScheduleActivity) {
            // Read once here. True means the hint was dismissed earlier, and nothing is built for
            // it.
            boolean hintDismissed = AppPreferences.getInstance(getActivity()).preferences
                    .getBoolean("agenda_frag_hint", false);

            // The hint's main button runs this; it clears the hint and reloads the list.
            final Runnable startAnimation = scheduleListAnimation();

            // Hint not dismissed yet: show it above the list.
            if (!hintDismissed) {
                hintContainer = new FrameLayout(getActivity());

                final FragmentActivity activity = getActivity();
                ViewGroup hintView;
                // With no activity nothing is inflated, and the hint is dropped by posting the
                // runnable to the view.
                if (activity == null) {
                    getView().post(startAnimation);
                    hintView = null;
                } else if (!AppPreferences.getInstance(activity).preferences.getBoolean("agenda_frag_hint", false)) {
                    hintView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.include_intro_card, null);
                    // The card body takes no taps; only its buttons act.
                    hintView.setClickable(false);
                    ((TextView) hintView.findViewById(android.R.id.text1)).setText(R.string.intro_tracking_title);
                    ((TextView) hintView.findViewById(android.R.id.text2)).setText(R.string.intro_tracking_text);
                    ((ImageView) hintView.findViewById(android.R.id.icon)).setImageResource(R.drawable.ic_intro_tracking);
                    final TextView hintButton = (TextView) hintView.findViewById(android.R.id.button1);
                    hintButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing the flag first keeps the hint away on later creations of
                            // this fragment. The event is logged with the button's label before
                            // the list reloads.
                            AppPreferences.getInstance(getActivity()).putBoolean("agenda_frag_hint", true);
                            trackEvent(new AnalyticsEvent("UI", "Click", "Button", hintButton.getText().toString()));
                            startAnimation.run();
                        }
                    });
                } else {
                    hintView = null;
                }
                hintContainer.addView(hintView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                if (hintContainer != null) {
                    // The second button becomes a visible explore button. Beyond what the main
                    // button does, it also tells the activity through dismissHint.
                    final TextView dismissHintButton = (TextView) hintContainer.findViewById(android.R.id.button2);
                    dismissHintButton.setVisibility(View.VISIBLE);
                    dismissHintButton.setText(R.string.explore_caps);
                    dismissHintButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callbacks.dismissHint();
                            AppPreferences.getInstance(getActivity()).putBoolean("agenda_frag_hint", true);
                            trackEvent(new AnalyticsEvent("UI", "Click", "Button", dismissHintButton.getText().toString()));
                            scheduleListAnimation().run();
                        }
                    });
                }
            }

            // Show header only while the hint is shown.
            headerView.setVisibility(hintDismissed ? View.GONE : View.VISIBLE);

            // Added as non-selectable, so taps on it never reach onListItemClick, whose cast
            // expects a WorkoutInstanceItem.
            listView.addHeaderView(headerView, null, false);
        }

        adapter = new ScheduledWorkoutAdapter(getActivity(), this, this);
        setListAdapter(adapter);

        // Vertical stack with dividers only between children. It becomes the list's empty view
        // once no hint is pending.
        contentLayout = new LinearLayout(getActivity());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setDividerDrawable(resources.getDrawable(
                R.drawable.divider_medium));
        contentLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        final ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (isScheduleActivity) {
            // Stays invisible until a load or a removal leaves the day without items.
            emptyView = createHeaderView(getString(R.string.no_scheduled_workouts));
            emptyView.setVisibility(View.INVISIBLE);
            contentLayout.addView(emptyView, contentParams);
        }
        // Create view for creating a workout one shot for the day we're viewing.
        final WorkoutInstanceItem instanceItem = new WorkoutInstanceItem();
        // Card title is the today string for today. Otherwise it is the month name and day in US
        // English plus DateHelper's ordinal suffix: a day of March 3 gives "March 3" followed by
        // the suffix for 3.
        final Calendar thisDay = DateHelper.toCalendar(day);
        int dayOfMonth = thisDay.get(Calendar.DAY_OF_MONTH);
        final String dayOrdinalSuffix = DateHelper.ordinalSuffix(dayOfMonth);
        String todayDate = getResources().getString(R.string.today);

        // A display model for the create card only: it gets the day and the title as its name, and
        // nothing else is set here.
        final WorkoutInstance workoutInstance = new WorkoutInstance();
        workoutInstance.day = this.day;

        //If not today
        if (this.day != DateHelper.today()) {

            final Calendar workoutDate = DateHelper.toCalendar(this.day);
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d", Locale.US);
            todayDate = sdf.format(workoutDate.getTime()) + dayOrdinalSuffix;
        }

        workoutInstance.name = todayDate;
        instanceItem.workoutInstance = workoutInstance;
        WorkoutDayCard createWorkoutCard = new WorkoutDayCard(getActivity());
        // Bound with this fragment as listener, so its buttons reach the same handlers as the
        // cards in the list.
        createWorkoutCard.bindWorkoutInstanceItem(instanceItem, this);
        createWorkoutCard.setClickable(true);
        createWorkoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.createWorkoutForDay(day);
            }
        });

        // Only the help button acts, opening the help dialog in the child fragment manager; other
        // ids are ignored.
        createWorkoutCard.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_help:
                        final WorkoutCardHelpDialogFragment workoutHelpFragment = new WorkoutCardHelpDialogFragment();
                        workoutHelpFragment.show(getChildFragmentManager(), "WorkoutHelpDialog");
                        break;
                    default:
                        break;
                }
            }
        });
        // The slide-in runs when the card is next drawn.
        Animation createWorkoutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_half_up);
        createWorkoutCard.setAnimation(createWorkoutAnim);
        contentLayout.addView(createWorkoutCard, contentParams);

        // Outside the schedule screen, show a note that nothing is scheduled.
        if (!isScheduleActivity) {
            TextView noWorkoutsText = new TextView(getActivity());
            noWorkoutsText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            noWorkoutsText.setText(R.string.there_are_no_workouts_scheduled);
            noWorkoutsText.setPadding(0, resources.getDimensionPixelSize(
                    R.dimen.padding_medium), 0, 0);
            contentLayout.addView(noWorkoutsText, contentParams);
        }


        // Loader id 0 is also the one reloadWorkouts restarts.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<WorkoutInstanceItem>> onCreateLoader(int id, Bundle args) {
        return new DayWorkoutsLoader(getActivity(), day);
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // The loader must deliver a List. An empty one reveals emptyView where it exists, and a
        // non-empty one shows the header.
        final List data = (List) result;
        if (data.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
        }

        setListShown(true);
        // Items are replaced wholesale, and the list is redrawn once.
        adapter.items.clear();
        adapter.items.addAll(data);
        adapter.notifyDataSetChanged();

        if (hintContainer != null) {
            setEmptyView2(hintContainer);
            // The fab is hidden with a slide only when it is not already gone, so repeated loads
            // do not replay the animation.
            if (fab != null && fab.getVisibility() != View.GONE) {
                fab.clearAnimation();
                fab.startAnimation(AnimationHelper.createSlideBottomAnimation(getActivity(), false));
                fab.setVisibility(View.GONE);
            }
        } else {
            // With no hint pending, the content layout with the create card becomes the empty view
            // and the fab returns.
            setEmptyView2(contentLayout);
            showFab(true);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void reloadWorkouts() {
        // restartLoader drops the old loader's data and queries the day again. The hint dismissal
        // relies on this to switch the empty view.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only workout rows reach here, since the header is not selectable.
        final WorkoutInstanceItem instanceItem = (WorkoutInstanceItem) l.getItemAtPosition(position);
        callbacks.openWorkoutItem(instanceItem);
    }

    @Override
    public void onActionClicked() {
        // Calls createWorkoutOnDay, which is a different callback from the createWorkoutForDay
        // used by the create card's own tap.
        callbacks.createWorkoutOnDay(day);
    }

    @Override
    public CharSequence getTitle() {
        return getText(R.string.create_a_workout);
    }

    @Override
    public void trackNow(WorkoutInstanceItem item) {
        new StringBuilder("onTrackNowClick : WorkoutInstanceItem = ").append(item.toString());
        // Hands the item's workout instance to onWorkoutDeleted, as continueTracking and
        // onWorkoutInstanceChanged also do.
        callbacks.onWorkoutDeleted(item.workoutInstance);
    }

    @Override
    public void continueTracking(WorkoutInstanceItem item) {
        new StringBuilder("onContinueTrackingClick : WorkoutInstanceItem = ").append(item.toString());
        callbacks.onWorkoutDeleted(item.workoutInstance);
    }

    @Override
    public void onScheduleClick(WorkoutInstanceItem item) {

    }

    @Override
    public void reschedule(WorkoutInstanceItem item) {
        new StringBuilder("onRescheduleClick : WorkoutInstanceItem = ").append(item.toString());
        int localId = item.workoutInstance.localId;
        // Rescheduling is handed over as onPositionLongPressed with the instance's localId.
        callbacks.onPositionLongPressed(localId);
    }

    @Override
    public void removeSchedule(WorkoutInstanceItem item) {
        new StringBuilder("onRemoveScheduleClick : WorkoutInstanceItem = ").append(item.toString());
        // Passes 1 as the second argument, where remove passes 0. Both drop the item from the
        // adapter at once instead of waiting for a reload, and show emptyView when it was the last
        // one.
        callbacks.removeWorkoutInstance(item.workoutInstance.localId, 1);
        adapter.remove(item);
        if (adapter.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void remove(WorkoutInstanceItem item) {
        new StringBuilder("onRemoveOneShotClick : WorkoutInstanceItem = ").append(item.toString());
        callbacks.removeWorkoutInstance(item.workoutInstance.localId, 0);
        adapter.remove(item);
        if (adapter.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void addExercise(WorkoutInstanceItem item) {
        new StringBuilder("onAddExerciseClick : WorkoutInstanceItem = ").append(item.toString());
        Integer workoutInstanceId = item.workoutInstance.localId;
        // A null id makes the activity create a workout for the day instead of adding to an
        // existing one.
        if (workoutInstanceId == null) {
            callbacks.createWorkoutForDay(day);
        } else {
            callbacks.addExerciseToWorkout(workoutInstanceId);
        }
    }

    /**
     * The card's "add exercise" row reports through this method; it does what the menu's add
     * exercise does.
     */
    @Override
    public void onWorkoutInstanceRemoved(WorkoutInstanceItem item) {
        addExercise(item);
    }

    @Override
    public void onExerciseSelected(Exercise exercise) {
        new StringBuilder("onExerciseItemClick exercise = ").append(exercise.toFullString());
        callbacks.openExercise(exercise.localId);
    }

    @Override
    public void onWorkoutInstanceChanged(WorkoutInstanceItem item) {
        new StringBuilder("onSkippedExerciseItemClick item = ").append(item.toString());
        callbacks.onWorkoutDeleted(item.workoutInstance);
    }

    @Override
    public void review(WorkoutInstanceItem item) {
        new StringBuilder("onReviewClick item = ").append(item.toString());
        callbacks.openReview(item.workoutInstance.localId);
    }

    private View createHeaderView(String headerTitle) {
        // Inflated against the list for layout params but not attached; the caller adds it. A null
        // or empty title keeps the layout's own text. Both the header and emptyView come from
        // here, so both of their buttons open the scheduler.
        View headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.include_today_header, getListView(), false);

        if (!TextUtils.isEmpty(headerTitle)) {
            final TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
            headerText.setText(headerTitle);
        }

        final View headerButton = headerView.findViewById(R.id.header_btn);
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.openScheduler();
            }
        });

        return headerView;
    }

    /**
     * Returns a new runnable on each call. Clearing hintContainer before restarting the loader is
     * what makes the next onLoadFinished choose the content layout and bring back the fab.
     */
    Runnable scheduleListAnimation() {
        return new Runnable() {
            @Override
            public void run() {
                if (hintContainer != null) {
                    hintContainer = null;
                }
                // Drop the hint and reload the list.
                reloadWorkouts();
            }
        };
    }
}

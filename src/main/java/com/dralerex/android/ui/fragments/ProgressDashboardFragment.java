/*
 * Shows the user's workout metrics for a chosen time frame. Picking a spinner item computes a
 * start date, hides the content and restarts loader 0, whose DashboardLoader builds a
 * DashboardPayload. onLoadFinished stores that payload, shows the content, animates the two
 * counts, binds both anatomy views and the breakdown rows, then runs ProfileStatsTask to fill the
 * body-weight chart. The chosen frame is kept in saved state and in the "prog_dashboard_selection"
 * preference. Several fields are package-private because ProfileStatsTask reads and writes them.
 */
package com.dralerex.android.ui.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.analytics.ChartStyles;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.ui.views.AnatomyChartView;
import com.dralerex.android.ui.widget.SkinnySpinner;
import com.dralerex.android.ui.widget.SpinnerSelectionListener;
import com.dralerex.android.ui.widget.SpinnerView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

/**
 * Performance dashboard. Highlights the user's workout/exercise metrics.
 */
public final class ProgressDashboardFragment extends BaseFragment implements
      LoaderManager.LoaderCallbacks<DashboardPayload>, View.OnClickListener,
      SpinnerSelectionListener {

   public static ProgressDashboardFragment newInstance() {
      ProgressDashboardFragment f = new ProgressDashboardFragment();
      final Bundle args = new Bundle();
      f.setArguments(args);
      return f;
   }

   /**
    * Set in onAttach; onClick uses it when the body weight card is tapped.
    */
   private DashboardCallbacks callbacks;

   private ViewGroup contentContainer;

   ViewGroup bodyWeightChartContainer;
   private AppPreferences settings;

   private TextView workoutsNumView;

   private TextView exercisesNumView;

   /**
    * Chart displaying the overall muscle engagement in the front.
    */
   private AnatomyChartView frontMuscleView;

   /**
    * Chart displaying the overall muscle engagement at the back.
    */
   private AnatomyChartView rearMuscleView;

   private ViewGroup breakdownContainer;

   /**
    * Last {@link DashboardPayload} delivered to the loader callback of this
    * fragment.
    */
   DashboardPayload payload;

   private View bodyWeightCard;
   private View workoutsCard;
   private View exercisesCard;
   private View muscleViewCard;
   private View muscleViewContainer;

   TextView bodyWeightEmptyButton;
   b.a.GraphicalView bodyWeightChart;
   b.a.b.TimeSeries bodyWeightSeries;
   private b.a.b.XYMultipleSeriesDataset exercisesSeries;
   private b.a.c.XYSeriesRenderer workoutsSeries;
   private b.a.c.XYMultipleSeriesRenderer muscleSeries;

   View emptyChartView;
   private String[] timelineOptions;

   /**
    * -1 means no frame has been chosen yet, and onCreateOptionsMenu then falls back to the stored
    * preference. Otherwise it holds the spinner position and is written out in
    * onSaveInstanceState.
    */
   int selectedTimeFrame = -1;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);

      timelineOptions = getResources().getStringArray(R.array.timeline);

      // Records that the stats screen has been opened at least once.
      AppPreferences.getInstance(getActivity()).putBoolean("stats_was_opened", true);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      try {
         // A host activity that lacks DashboardCallbacks fails here with a ClassCastException
         // whose message names the activity.
         callbacks = (DashboardCallbacks) activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
               + " must implement ProgressDashboardFragment.Callbacks");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_perf_dashboard, container,
            false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      settings = AppPreferences.getInstance(getActivity());

      View v = getView();
      contentContainer = (ViewGroup) v.findViewById(R.id.content);
      workoutsNumView = (TextView) v.findViewById(R.id.card_workouts_num);
      exercisesNumView = (TextView) v.findViewById(R.id.card_exercises_num);

      frontMuscleView = (AnatomyChartView) v
            .findViewById(R.id.muscle_view_front);
      rearMuscleView = (AnatomyChartView) v
            .findViewById(R.id.muscle_view_rear);

      bodyWeightCard = v.findViewById(R.id.card_body_weight);
      bodyWeightCard.setOnClickListener(this);
      bodyWeightChartContainer = (ViewGroup) v
            .findViewById(R.id.body_weight_chart_container);

      muscleViewContainer = v.findViewById(R.id.muscle_view_container);
      breakdownContainer = (ViewGroup) v.findViewById(R.id.breakdown_container);

      workoutsCard = v.findViewById(R.id.card_workouts);
      workoutsCard.setOnClickListener(this);
      exercisesCard = v.findViewById(R.id.card_exercises);
      exercisesCard.setOnClickListener(this);
      muscleViewCard = v.findViewById(R.id.card_muscle_view);
      muscleViewCard.setOnClickListener(this);

      // Initialize chart
      bodyWeightSeries = new b.a.b.TimeSeries("");
      // The series that ProfileStatsTask fills goes into the dataset, and the styled renderer goes
      // into the multiple renderer. Both are passed to the time chart with "MMM d" date labels, so
      // a repaint after refilling the series shows the new points.
      workoutsSeries = new b.a.c.XYSeriesRenderer();
      muscleSeries = new b.a.c.XYMultipleSeriesRenderer();
      muscleSeries.addSeriesRenderer(workoutsSeries);
      exercisesSeries = new b.a.b.XYMultipleSeriesDataset();
      exercisesSeries.addSeries(bodyWeightSeries);

      bodyWeightChart = fr.a.a.a.ChartFactory.getTimeChartView(getActivity(),
            exercisesSeries, muscleSeries, "MMM d");

      // The chart fills the container's width at the fixed graph_height.
      int height = getResources().getDimensionPixelSize(R.dimen.graph_height);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, height);
      bodyWeightChartContainer.addView(bodyWeightChart, params);

      emptyChartView = v.findViewById(R.id.body_weight_chart_container_empty);
      bodyWeightEmptyButton = (TextView) v
            .findViewById(R.id.body_weight_chart_container_empty_btn);
      bodyWeightEmptyButton.setOnClickListener(this);

      FragmentActivity activity = getActivity();
      ChartStyles.styleLineSet(activity, workoutsSeries);
      ChartStyles.styleChart(activity, muscleSeries);

      // A restored selection wins over the preference. The else branch runs only on first
      // creation.
      if (savedInstanceState != null) {
         selectedTimeFrame = savedInstanceState.getInt(
               STATE_CURRENT_SELECTION, -1);
      } else {
         // We don't want to re-track the screen on configuration changes.
         ((HeavyApplication) getActivity().getApplication())
               .trackScreen("Stats");
      }
   }

   private static final String STATE_CURRENT_SELECTION = "state_current_selection";

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(STATE_CURRENT_SELECTION, selectedTimeFrame);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.menu_perf_dashboard, menu);

      Activity a = getActivity();
      // Setting up the spinner needs the activity and the fragment's view. Until both exist, only
      // the menu is inflated.
      if (a == null || getView() == null) {
         return;
      }

      MenuItem item = menu.findItem(R.id.menu_time_frame);
      if (item == null) {
         return;
      }

      ViewGroup spinner = (ViewGroup) MenuItemCompat.getActionView(item);
      SkinnySpinner s = (SkinnySpinner) spinner
            .findViewById(R.id.spinner);

      ActionBar actionBar = ((ActionBarActivity) a).getSupportActionBar();
      if (actionBar == null) {
         return;
      }

      ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
            actionBar.getThemedContext(), android.R.layout.simple_spinner_item,
            android.R.id.text1, timelineOptions);
      adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
      s.setDropDownAnchor(spinner.findViewById(R.id.anchor));
      s.setOnItemSelectedListener(this);
      s.setAdapter(adapter);

      // The in-memory selection comes first, then the stored preference. Only a stored value above
      // 0 is applied.
      if (selectedTimeFrame >= 0) {
         s.setSelection(selectedTimeFrame, false);
      } else {
         int selection = settings.preferences.getInt(
               "prog_dashboard_selection", 0);
         if (selection > 0) {
            s.setSelection(selection, false);
         }
      }
   }

   @Override
   public void onItemSelected(SpinnerView<?> spinnerView, int position) {
      Bundle args = new Bundle();
      int startDate;
      // Example: position 1 stores today minus 30 days, converted by toDateInt. Position 3 stores
      // 0. An unknown position stores nothing, and onCreateLoader's getInt then also yields 0, so
      // it behaves like "All time".
      switch (position) {
      case 0: // Last 7 days
         Calendar date = Calendar.getInstance();
         date.add(Calendar.DAY_OF_YEAR, -7);
         startDate = DateHelper.toDateInt(date);
         args.putInt(DashboardLoader.EXTRA_START_DATE, (startDate));
         break;
      case 1: // Last 30 days
         date = Calendar.getInstance();
         date.add(Calendar.DAY_OF_YEAR, -30);
         startDate = DateHelper.toDateInt(date);
         args.putInt(DashboardLoader.EXTRA_START_DATE, (startDate));
         break;
      case 2: // Last 365 days
         date = Calendar.getInstance();
         date.add(Calendar.DAY_OF_YEAR, -365);
         startDate = DateHelper.toDateInt(date);
         args.putInt(DashboardLoader.EXTRA_START_DATE, (startDate));
         break;
      case 3: // All time
         args.putInt(DashboardLoader.EXTRA_START_DATE, 0);
         break;
      default:
         break;
      }
      selectedTimeFrame = position;
      // The content stays invisible until onLoadFinished shows it again with a layout animation.
      contentContainer.setVisibility(View.INVISIBLE);
      // restartLoader discards the current loader 0 and creates a new DashboardLoader from these
      // args through onCreateLoader.
      getLoaderManager().restartLoader(0, args, this);

      // Stored so that a later creation without saved state reopens the same frame.
      settings
            .putInt(
                  "prog_dashboard_selection",
                  position);
   }

   @Override
   public Loader<DashboardPayload> onCreateLoader(int id, Bundle args) {
      // With no args the start date stays 0, which means the whole history.
      int startDate = 0;
      if (args != null) {
         startDate = args.getInt(DashboardLoader.EXTRA_START_DATE);
      }
      return new DashboardLoader(getActivity(), startDate);
   }

   @Override
   public void onLoadFinished(Loader<DashboardPayload> loader,
         DashboardPayload p) {
      new StringBuilder("onLoadFinished : DashboardPayload = ").append(p);

      // DashboardPayload does not override equals, so this test only skips a redelivery of the
      // same instance that is already bound.
      if (p == null || p.equals(payload)) {
         // No new data.
         return;
      }

      payload = p;
      if (contentContainer.getVisibility() != View.VISIBLE) {
         contentContainer.setVisibility(View.VISIBLE);
      }
      contentContainer.scheduleLayoutAnimation();

      // The long counts are narrowed to int for the animator.
      animateCount(workoutsNumView, (int) payload.workoutsSize);
      animateCount(exercisesNumView, (int) payload.exercisesSize);

      bindMuscleBreakdown();

      // Started last, after payload is assigned, because the task reads
      // fragment.payload.bodyWeightEntries.
      new ProfileStatsTask(this).execute();
   }

   @Override
   public void onLoaderReset(Loader<DashboardPayload> loader) {
      // No op.
   }

   private void bindMuscleBreakdown() {
      // The front and rear views receive the same map.
      frontMuscleView.setMuscleData(payload.muscleDistro);
      rearMuscleView.setMuscleData(payload.muscleDistro);

      // Clear existing rows.
      ViewGroup container = (ViewGroup) breakdownContainer
            .findViewById(R.id.item_container);
      container.removeAllViews();

      FragmentActivity activity = getActivity();
      LayoutInflater layoutInflater = LayoutInflater.from(activity);

      // Create a new row for each muscle group as a new child view in the
      // breakdown container.
      Set<Map.Entry<MuscleGroup, Float>> muscleEntry = payload.muscleDistro
            .entrySet();
      // Rows follow the map's iteration order, which for a LinkedHashMap is insertion order.
      for (Map.Entry<MuscleGroup, Float> entry : muscleEntry) {
         MuscleGroup mg = entry.getKey();
         Float dbVolume = entry.getValue();
         Float displayVolume = WeightUnits
               .toDisplayWeight(activity, dbVolume);

         // Create new row with muscle group information.
         View v = layoutInflater.inflate(
               R.layout.item_muscle_breakdown_inverse, container,
               /* attachToRoot= */false);
         TextView name = (TextView) v.findViewById(R.id.name);
         TextView volume = (TextView) v.findViewById(R.id.volume);
         TextView share = (TextView) v.findViewById(R.id.share);

         name.setText(mg.getName());
         volume.setText(new DecimalFormat("0.#")
               .format(displayVolume.floatValue()));
         // Example: a display volume of 30 with a total of 120 gives 25.0.
         float percentVolume = displayVolume / payload.totalVolume * 100;
         share.setText(new DecimalFormat("0.0")
               .format(percentVolume));

         container.addView(v);
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.card_workouts:
         Toast.makeText(
               getActivity(),
               getString(R.string.x_section_coming_soon,
                     getString(R.string.workout_title)),
               Toast.LENGTH_SHORT).show();
         break;
      case R.id.card_exercises:
         Toast.makeText(
               getActivity(),
               getString(R.string.x_section_coming_soon,
                     getString(R.string.exercises)), Toast.LENGTH_SHORT)
               .show();
         break;
      case R.id.card_muscle_view:
         // The two containers are swapped so that exactly one of them is visible after each tap.
         if (muscleViewContainer.getVisibility() == View.VISIBLE) {
            muscleViewContainer.setVisibility(View.GONE);
            breakdownContainer.setVisibility(View.VISIBLE);
         } else {
            breakdownContainer.setVisibility(View.GONE);
            muscleViewContainer.setVisibility(View.VISIBLE);
         }
         break;
      case R.id.card_body_weight:
         callbacks.onBodyWeightClicked();
         break;
      case R.id.body_weight_chart_container_empty_btn:
         // Select the last time frame and rebuild the menu to apply it.
         selectedTimeFrame = timelineOptions.length - 1;
         getActivity().supportInvalidateOptionsMenu();
         break;
      }
   }

   private void animateCount(final TextView view, int count) {
      // Counts up from 0 to count over the long animation time, after a short-animation-time
      // delay.
      final ValueAnimator animator = ValueAnimator.ofInt(0, count);
      animator.setDuration(getResources().getInteger(
            android.R.integer.config_longAnimTime));
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.setStartDelay(getResources().getInteger(
            android.R.integer.config_shortAnimTime));
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator updatedAnimator) {
            int value = (Integer) updatedAnimator.getAnimatedValue();
            view.setText(String.valueOf(value));
         }
      });

      // Posting defers the start to the view's message queue, after the current work on the UI
      // thread.
      view.post(new Runnable() {
         @Override
         public void run() {
            animator.start();
         }
      });
   }

}

/*
 * Shows one exercise, whose id is passed in the extra_id extra, inside an ExerciseFragment, and
 * reacts to the actions that fragment and its dialogs raise. On KitKat and later it makes the
 * status bar translucent and tints it with a drawable that starts fully transparent. From here the
 * user can edit the exercise, delete it after a confirmation dialog, open another exercise, play
 * the video in the YouTube player or a browser, open the step images, or pick a workout to add the
 * exercise to. The workout pick returns through onActivityResult with request code 0, which stores
 * the link and shows a snackbar that can open that workout.
 */
package com.dralerex.android;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AppVersion;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.process.CreateWorkoutExerciseRunnable;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteExerciseRunnable;
import com.dralerex.android.ui.fragments.ExerciseCallbacks;
import com.dralerex.android.ui.fragments.ExerciseDeleteDialog;
import com.dralerex.android.ui.fragments.ExerciseDetailsCallbacks;
import com.dralerex.android.ui.fragments.ExerciseFragment;
import com.dralerex.android.ui.fragments.ExercisePagerAdapter;
import com.dralerex.android.ui.fragments.ExerciseStepsListener;
import com.dralerex.android.ui.fragments.OnExerciseDeleteListener;
import com.dralerex.android.ui.views.ExerciseDetails;

public class ExerciseDetailsActivity extends BaseSecondaryActivity implements ExerciseDetailsCallbacks,
        ExerciseCallbacks, ExerciseStepsListener, OnExerciseDeleteListener
{
    /**
     * Only non-null on KitKat or later, where onCreate creates it; initBaseLayout checks it to
     * decide whether to install the transparent tint drawable.
     */
    private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;
    private ColorDrawable actionBarDrawable;

    public static Intent createIntent(Context context, int exerciseId)
    {
        return new Intent(context, ExerciseDetailsActivity.class).putExtra("extra_id", exerciseId);
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.activity_exercise;
    }

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new StringBuilder().append("onCreate savedInstanceState is ")
                .append(savedInstanceState == null ? "NULL" : "NOT NULL");
        // The tint manager must exist before initBaseLayout runs, because that method only sets
        // the tint drawable when tintManager is non-null.
        if (AppVersion.isAtLeastKitKat())
        {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            this.tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            // enable the status bar tint and show its view where the status bar is available
            com.readystatesoftware.systembartint.SystemBarTintManager manager = this.tintManager;
            manager.setStatusBarTintEnabled(true);
        }
        initBaseLayout();
        // The content fragment is added only on first creation; after a restore the
        // FragmentManager brings back the existing one.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                int exerciseId = intent.getIntExtra("extra_id", -1);
                // A missing or negative id is rejected at once instead of opening an empty screen.
                if (exerciseId < 0)
                {
                    throw new IllegalArgumentException("No Exercise ID was passed with the extra key EXTRA_ID");
                }
                Fragment contentFragment = ExerciseFragment.newInstance(exerciseId);
                getSupportFragmentManager().beginTransaction().add(R.id.content, contentFragment, "content").commit();
            }
        }
    }

    @Override
    protected final String getScreenName()
    {
        String screenName = "Exercise Details";
        // The screen name follows the current pager page, falling back to "Exercise Details" while
        // the fragment is not yet attached.
        ExerciseFragment fragment = (ExerciseFragment) getContentFragment();
        if (fragment != null)
        {
            screenName = ExercisePagerAdapter.getTrackingName(fragment.pager.getCurrentItem());
        }
        return screenName;
    }

    protected final int getMenuResId()
    {
        return -1;
    }

    @Override
    protected final void applyEnterTransition()
    {
        // Passes 0 as the enter animation, so the screen appears without one, and uses fake_fade
        // as the exit animation.
        overridePendingTransition(0, R.anim.fake_fade);
    }

    @Override
    protected final void setElevation(boolean hasShadow)
    {
        // Always passes false, whatever the caller asks for.
        super.setElevation(false);
    }

    @Override
    public final void onAddToWorkout()
    {
        Intent intent = new Intent(this, WorkoutSingleSelectActivity.class);
        intent.setAction(Intent.ACTION_PICK);
        // Request code 0 is the one that onActivityResult handles.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void initBaseLayout()
    {
        int statusBarColor = getResources().getColor(R.color.ab_bg);
        if (tintManager != null)
        {
            // Alpha 0 makes the status bar tint start fully transparent.
            actionBarDrawable = new ColorDrawable(getResources().getColor(R.color.ab_bg));
            actionBarDrawable.setAlpha(0);
            com.readystatesoftware.systembartint.SystemBarTintManager manager = tintManager;
            manager.setStatusBarTintDrawable(actionBarDrawable);
        }
        super.initBaseLayout();
        // Runs after the base layout is built, so the content and action bar views exist to be
        // changed: the content loses its padding and the action bar loses its background.
        findViewById(R.id.content).setPadding(0, 0, 0, 0);
        findViewById(R.id.action_bar).setBackground(null);
    }

    @Override
    public final void setupActionBar(boolean displayHomeAsUpEnabled)
    {
        super.setupActionBar(displayHomeAsUpEnabled);
    }

    @Override
    public final void onEditExercise(int localId)
    {
        // Passing null equipment and muscle makes createIntent store "other" for both, and a
        // non-negative localId opens the edit mode.
        startActivity(ExerciseCreateEditActivity.createIntent(this, localId, null, null));
    }

    @Override
    public final void onDeleteExercise(Exercise exercise)
    {
        ExerciseDeleteDialog dialog = ExerciseDeleteDialog.newInstance(exercise);
        dialog.show(getSupportFragmentManager(), "ConfirmDeleteDialog");
    }

    @Override
    public final void deleteExercise(Exercise exercise)
    {
        // The delete is handed to DataProcessor, and the activity finishes right away because the
        // exercise it shows is being removed.
        DataProcessor.runProcess(new DeleteExerciseRunnable(getApplicationContext(), exercise.localId));
        trackEvent(new AnalyticsEvent("Content", "Delete", "Exercise", exercise.name));
        finish();
    }

    @Override
    public final void onExerciseSelected(int localId)
    {
        // Opens a new details screen for the selected exercise on top of this one.
        startActivity(createIntent(this, localId));
    }

    @Override
    public final void onVideoClick(ExerciseDetails exerciseDetails)
    {
        String DEVELOPER_KEY = getString(R.string.youtube_key);
        String videoId = exerciseDetails.media.path;
        if (videoId == null)
        {
            throw new NullPointerException("The videoId cannot be null");
        }
        if (DEVELOPER_KEY == null)
        {
            throw new NullPointerException("The developerKey cannot be null");
        }
        // Targets the standalone YouTube player through its action string, passing the video id,
        // developer key and client details as extras; playback starts at 0 ms with autoplay on.
        Intent localIntent = new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START").putExtra(
                "video_id", videoId);
        localIntent.putExtra("app_package", getPackageName()).putExtra("app_version",
                com.google.android.a.a.a.PlayerIntentVersions.getAppVersion(this)).putExtra("client_library_version",
                com.google.android.a.a.a.PlayerIntentVersions.getClientLibraryVersion());
        localIntent.putExtra("developer_key", DEVELOPER_KEY).putExtra("autoplay", true)
                .putExtra("lightbox_mode", false)
                .putExtra("start_time_millis", 0);
        boolean bool = ((getWindow().getAttributes().flags & 0x400) == 0);
        localIntent.putExtra("window_has_status_bar", bool);
        try
        {
            startActivity(localIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtube.com/watch?v=" + exerciseDetails.media.path));
            startActivity(videoIntent);
        }
    }

    @Override
    public final void onStepClick(ExerciseDetails exerciseDetails, int index)
    {
        // The step index becomes extra_position, so the images pager opens on that step.
        startActivity(ExerciseImagesActivity.createIntent(this, exerciseDetails.exercise.localId.intValue(), index));
    }

    @Override
    public final void trackScreen(String screenName)
    {
        super.trackScreen(screenName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 0:
                // A cancelled pick or missing data does nothing.
                if (RESULT_OK == resultCode && data != null)
                {
                    final Workout workout = data.getParcelableExtra("extra_workout");
                    if (workout != null)
                    {
                        // The exercise to add is the one this screen was opened for, read again
                        // from the launching intent.
                        int exerciseId = getIntent().getIntExtra("extra_id", -1);
                        DataProcessor.runProcess(new CreateWorkoutExerciseRunnable(getApplicationContext(),
                                workout, exerciseId));
                        com.nispok.snackbar.Snackbar snackbar = com.nispok.snackbar.Snackbar.with(getApplicationContext()).text(R.string.added_to_workout)
                                .actionLabel(R.string.view);
                        snackbar.duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_LONG);
                        // The listener opens the chosen workout's details when the action is
                        // tapped.
                        snackbar.actionListener(new OpenWorkoutListener(this, workout));
                        com.nispok.snackbar.SnackbarManager.show(snackbar, this);
                    }
                }
                break;
        }
    }

    /**
     * Keeps the activity and the chosen workout. onActionClicked opens that workout, whose localId
     * must be non-null.
     */
    static final class OpenWorkoutListener
        implements com.nispok.snackbar.listeners.ActionClickListener
    {
        final ExerciseDetailsActivity activity;
        final Workout workout;

        OpenWorkoutListener(ExerciseDetailsActivity activity, Workout workout)
        {
            this.activity = activity;
            this.workout = workout;
        }

        @Override
        public final void onActionClicked(com.nispok.snackbar.Snackbar snackbar)
        {
            this.activity.startActivity(WorkoutDetailsActivity.newIntent(this.activity.getApplicationContext(), this.workout.localId.intValue()));
        }
    }
}

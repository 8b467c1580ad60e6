/*
 * Runs a whole sync inside one command. It records a "Full" sync event and, when asked, shows an
 * ongoing progress notification. It then pushes local changes and submits the download and
 * sync-time commands. pushLocalData is public and static, so other code can push without building
 * a BigSyncCommand.
 */
package com.dralerex.android.superbus;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.c.b.SqliteCommand;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.network.ExerciseHelper;
import com.dralerex.android.network.ProfileStatsEntryHelper;
import com.dralerex.android.network.ScheduleHelper;
import com.dralerex.android.network.WorkoutExerciseHelper;
import com.dralerex.android.network.WorkoutHelper;
import com.dralerex.android.network.WorkoutInstanceExerciseHelper;
import com.dralerex.android.network.WorkoutInstanceExerciseSetHelper;
import com.dralerex.android.network.WorkoutInstanceHelper;

import java.sql.SQLException;

/**
 * Full sync: pushes local changes made since the last sync time, then hands GetUserDataCommand and
 * UpdateLastUserSyncTimeCommand to BusHelper.submitCommandSync.
 */
public class BigSyncCommand extends SqliteCommand {
	
	private static final String TAG = "BigSyncCommand";
    /**
     * Used by both showNotification and hideNotification, so cancel removes the exact notification
     * that notify posted.
     */
    public static final int NOTIFICATION_ID = 8293894;

    @Override
	public String logSummary() {
		return "BigSyncCommand";
	}

	/**
	 * Set at construction; the no-argument constructor passes false, so no notification is shown.
	 */
	private boolean notify = false;
	
	public BigSyncCommand(boolean notify) {
		this.notify = notify;
		// Both constructors reach this line, because the no-argument one calls this(false).
		setPriority(1);
	}

	public BigSyncCommand() {
		this(false);
	}

	@Override
	public boolean same(Command b_2Command) {
		// Any two BigSyncCommands count as the same, whatever their notify flags.
		return b_2Command instanceof BigSyncCommand;
	}

	@Override
	public void callCommand(Context appContext) {
		trackEvent(appContext);

        // The notification is posted before any push starts, so it covers the whole sync.
        if (notify) {
            showNotification(appContext);
        }

		try {
			pushLocalData(appContext);
			// These run only after pushLocalData returns; if a push throws RuntimeException,
			// neither is submitted. The sync-time update is submitted after the data fetch.
			BusHelper.submitCommandSync(appContext, new GetUserDataCommand());
			BusHelper.submitCommandSync(appContext, new UpdateLastUserSyncTimeCommand());
		} finally {
			hideNotification(appContext);
		}

	}

	/**
	 * lastSyncTime is read once and given to every helper. Keep the order: exercises and workouts
	 * go before the records that point to them, since commands such as AddEditScheduleCommand
	 * throw PermanentException for a parent with no server id.
	 */
	public static void pushLocalData(Context appContext) {
		// Read once, so every helper compares against the same cutoff, even if a later step
		// changes the stored value.
		long lastSyncTime = AppPreferences.getInstance(appContext).getLastSyncTime();
		try {
			ExerciseHelper.pushStaleExercises(appContext, lastSyncTime);
			WorkoutHelper.pushStaleWorkouts(appContext, lastSyncTime);
			WorkoutExerciseHelper.pushStaleWorkoutExercises(appContext, lastSyncTime);
			ScheduleHelper.pushStaleSchedules(appContext, lastSyncTime);
			WorkoutInstanceHelper.pushStaleWorkoutInstances(appContext, lastSyncTime);
			WorkoutInstanceExerciseHelper.pushStaleWorkoutInstanceExercises(appContext, lastSyncTime);
			WorkoutInstanceExerciseSetHelper.pushStaleWorkoutInstanceExerciseSets(appContext, lastSyncTime);
			ProfileStatsEntryHelper.pushStaleEntries(appContext, lastSyncTime);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private void trackEvent(Context appContext) {
		final AnalyticsEvent event = new AnalyticsEvent("App", "Sync", "Full", null);
		((HeavyApplication) appContext.getApplicationContext()).trackEvent(event);
	}

    private void showNotification(Context appContext) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setSmallIcon(R.drawable.ic_stat_heavy)
                .setContentTitle(appContext.getString(R.string.syncing_data))
                .setContentText(appContext.getString(R.string.syncing_workout_and_exercise_data))
                .setProgress(0, 0, true)
                .setOngoing(true);
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void hideNotification(Context appContext) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

}

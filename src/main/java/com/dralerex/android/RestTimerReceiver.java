/*
 * Turns a rest-timer broadcast into a notification telling the user to start the next set. The
 * broadcast's extras name the workout and give the day, workout instance and exercise position at
 * which the tracking screen should open when the notification is tapped.
 */
package com.dralerex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class RestTimerReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Missing ids default to -1, and a missing position defaults to the first exercise, 0.
		final int workoutInstanceId = intent.getIntExtra("workoutInstanceId", -1);
		final String workoutName = intent.getStringExtra("workoutName");
		final int dayId = intent.getIntExtra("dayId", -1);
		final int nextPosition = intent.getIntExtra("exercise_position", 0);
		final Intent trackIntent = TrackingWorkoutActivity.createIntentForExercise(context, dayId,
				workoutInstanceId, nextPosition);

		// Brings an existing tracking screen to the front instead of stacking another copy.
		trackIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, so a tap opens the latest exercise position.
		final PendingIntent pi = PendingIntent.getActivity(context, 0, trackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The chronometer counts time since the notification, auto cancel removes it once tapped,
		// and the bell sound is loaded from the app's raw resources.
		final NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_stat_heavy)
			.setColor(context.getResources().getColor(R.color.gym_red))
			.setWhen(System.currentTimeMillis())
			.setContentTitle(workoutName)
			.setContentText(context.getString(R.string.time_to_start_your_next_set))
			.setAutoCancel(true)
			.setUsesChronometer(true)
			.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bell_short))
			.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

		nb.setContentIntent(pi);
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under the same fixed id replaces any earlier rest notification instead of adding
		// another.
		nm.notify(TrackingWorkoutActivity.restTimerRequestCode, nb.build());
	}
}

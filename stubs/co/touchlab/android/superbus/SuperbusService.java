package co.touchlab.android.superbus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for touchlab Superbus's SuperbusService: the Service (declared in the manifest) that
 * runs the queued commands. The commands run on the queue's own worker thread; starting the
 * service, or notifyStart, starts a run of the waiting commands.
 */
public class SuperbusService extends Service {

	/** Starts the service and a run of the waiting commands. */
	public static void notifyStart(Context context) {
		try {
			context.startService(new Intent(context, SuperbusService.class));
		} catch (IllegalStateException e) {
			// Background start refused by the platform: the queue still runs on its own thread.
		}
		CommandQueue.get(context).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CommandQueue.get(this).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

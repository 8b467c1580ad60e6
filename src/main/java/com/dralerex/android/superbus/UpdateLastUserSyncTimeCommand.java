/*
 * Records the current wall-clock time as the last user sync time in AppPreferences; any two
 * instances count as the same command.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;

import com.dralerex.android.AppPreferences;

public class UpdateLastUserSyncTimeCommand extends Command {

    private static final String TAG = "UpdateTimestampCommand";

    @Override
    public void callCommand(Context context) {

        // The time is taken when the command runs, not when it is created.
        long time = System.currentTimeMillis();
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setLastUserSyncTime(time);
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command workerCommand) {
        return (workerCommand instanceof UpdateLastUserSyncTimeCommand);
    }
}

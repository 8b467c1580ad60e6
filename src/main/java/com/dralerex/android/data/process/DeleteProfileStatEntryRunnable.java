/*
 * Deletes the profile stat entry keyed by a date inside a transaction and, with sync enabled,
 * queues a DeleteStatCommand for the same date. It then tracks a "Body Weight" delete event with a
 * null label.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import com.dralerex.android.superbus.DeleteStatCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteProfileStatEntryRunnable implements Runnable {

    final Context context;
    /**
     * The same value serves as the key for the local delete and for the server command.
     */
    final Integer date;

    public DeleteProfileStatEntryRunnable(final Context context, final Integer date) {
        this.context = context;
        this.date = date;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                ProfileStatsEntryQueries.delete(context, date);
                // No lookup precedes this, so the command is sent whenever sync is on, whether or
                // not a local row existed.
                if (AppPreferences.getInstance(context).isSyncEnabled())
                    BusHelper.submitCommandSync(context, new DeleteStatCommand(date));
                trackEvent();
                return null;
            }
        }, "Unable to delete profile entry");
    }

    final void trackEvent() {
        final AnalyticsEvent evt =
                new AnalyticsEvent("Content", "Delete",
                        "Body Weight", null);
        ((HeavyApplication)context.getApplicationContext()).trackEvent(evt);
    }
}

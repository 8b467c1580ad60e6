/*
 * Sets the weight of the stats entry for one date, inside a single DatabaseHelper.runInTransaction
 * call. If there is no entry for that date, a new one is created with the current profile from
 * ProfileQueries.getAndCreate. When sync is enabled, a body-weight post command for the saved
 * entry is submitted from within the same transaction.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileQueries;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import com.dralerex.android.superbus.PostBodyWeightCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class UpdateProfileStatEntryWeight implements Runnable {

    final Context context;
    final int date;
    final int weight;

    public UpdateProfileStatEntryWeight(Context context, int date, int weight){
        this.context = context;
        this.date = date;
        this.weight = weight;
    }

    @Override
    public void run() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                // The date doubles as the lookup key that is passed to findById.
                ProfileStatsEntry profileStatsEntry = ProfileStatsEntryQueries.findById(context, date);
                if(profileStatsEntry == null){
                    profileStatsEntry = new ProfileStatsEntry();
                    profileStatsEntry.date = date;
                    profileStatsEntry.profile = ProfileQueries.getAndCreate(context);
                }
                // Only the weight is overwritten, so an existing entry keeps its other loaded
                // fields, such as its photo path and server id.
                profileStatsEntry.weight = weight;
                ProfileStatsEntryQueries.save(context, profileStatsEntry);

                if(AppPreferences.getInstance(context).isSyncEnabled()){
                    BusHelper.submitCommandSync(context, new PostBodyWeightCommand(profileStatsEntry));
                }
                return null;
            }
        }, "");
    }

}

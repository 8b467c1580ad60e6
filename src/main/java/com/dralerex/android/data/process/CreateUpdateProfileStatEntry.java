/*
 * Records a body-weight entry for one date, optionally with a photo path. run executes a callable
 * through DatabaseHelper.runInTransaction. The callable builds a new ProfileStatsEntry, attaches
 * the profile from ProfileQueries.getAndCreate and saves it. When sync is enabled it then queues
 * commands for the server.
 */
package com.dralerex.android.data.process;

import android.text.TextUtils;
import android.content.Context;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileQueries;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import com.dralerex.android.superbus.AddEditStatCommand;
import com.dralerex.android.superbus.PostBodyWeightCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class CreateUpdateProfileStatEntry implements Runnable{

    Context mContext;
    Integer mDate;
    int mWeight;
    String mPhotoPath;

    public CreateUpdateProfileStatEntry(Context context, Integer date, int weight, String photoPath){
        mContext = context;
        mDate = date;
        mWeight = weight;
        mPhotoPath = photoPath;
    }

    @Override
    public void run(){
        DatabaseHelper.getInstance(mContext).runInTransaction(createTransaction(), "Unable to save Profile Entry");
    }

    private Callable<Void> createTransaction(){
        return new Callable<Void>(){
            @Override
            public Void call() throws SQLException{

                // create profile stats entry
                ProfileStatsEntry profileStatsEntry = new ProfileStatsEntry();
                profileStatsEntry.date = mDate;
                profileStatsEntry.weight = mWeight;
                profileStatsEntry.photoPath = mPhotoPath;
                // Every entry is tied to the profile returned by getAndCreate.
                profileStatsEntry.profile = ProfileQueries.getAndCreate(mContext);

                // The entry is always freshly built rather than loaded first. The date is the same
                // value that ProfileStatsEntryQueries.findById takes as its key.
                ProfileStatsEntryQueries.save(mContext, profileStatsEntry);

                // add/update record with back end

                if (AppPreferences.getInstance(mContext).isSyncEnabled()) {
                    // When sync is on, the weight post is queued on every save. The stat command
                    // follows only for a non-empty photo path, so null or "" skips it.
                    co.touchlab.android.superbus.BusHelper.submitCommandSync(mContext, new PostBodyWeightCommand(profileStatsEntry));
                    if (!TextUtils.isEmpty(mPhotoPath)) {
                        co.touchlab.android.superbus.BusHelper.submitCommandSync(mContext, new AddEditStatCommand(profileStatsEntry.date, true));
                    }
                }

                return null;

            }
        };
    }

}

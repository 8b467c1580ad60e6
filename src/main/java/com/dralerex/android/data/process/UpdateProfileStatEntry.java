/*
 * Moves a profile stats entry from an old date to a new date with a new weight and photo path, and
 * queues sync work for it. run() looks up the entry stored under the old date and copies its
 * server id, if it has one, onto the new entry. It then deletes the old entry, attaches the
 * profile and saves the new entry. When sync is enabled, it submits a body-weight command and, if
 * a photo path is set, a stat command for the new date.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.text.TextUtils;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileQueries;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import com.dralerex.android.superbus.AddEditStatCommand;
import com.dralerex.android.superbus.PostBodyWeightCommand;

import java.sql.SQLException;

public class UpdateProfileStatEntry implements Runnable{
    private final Context mContext;
    private final Integer mNewDate;
	private final Integer mOldDate;
	private final String mPhotoPath;
    private final int mWeight;

	public UpdateProfileStatEntry(Context context, Integer oldDate, Integer newDate, int weight, String photoPath){
        mContext = context;
		mOldDate = oldDate;
        mNewDate = newDate;
        mWeight = weight;
		mPhotoPath = photoPath;
    }

    @Override
    public void run() {
        try {
            ProfileStatsEntry entry = new ProfileStatsEntry();
            entry.date = mNewDate;
            entry.weight = mWeight;
			entry.photoPath = mPhotoPath;

			// If no entry exists under the old date, nothing is deleted and the new entry is saved
			// with no server id.
			ProfileStatsEntry oldEntry = ProfileStatsEntryQueries.findById(mContext, mOldDate);
			if(oldEntry != null) {
				if(oldEntry.serverId != null) {
					entry.serverId = oldEntry.serverId;
				}
                // The delete is keyed by the old entry's date, so after a date change no entry is
                // left under the old date.
                ProfileStatsEntryQueries.delete(mContext, oldEntry.date);
			}
            entry.profile = ProfileQueries.getAndCreate(mContext);
            ProfileStatsEntryQueries.save(mContext, entry);

            if(AppPreferences.getInstance(mContext).isSyncEnabled()){
                BusHelper.submitCommandSync(mContext, new PostBodyWeightCommand(entry));
				// TextUtils.isEmpty treats null and "" alike, so the stat command is sent only for
				// a real path.
				if(!TextUtils.isEmpty(mPhotoPath)){
					BusHelper.submitCommandSync(mContext, new AddEditStatCommand(entry.date, true));
				}
            }
        } catch (SQLException e) {
            // Nothing here wraps the delete and save in a transaction, and the unchecked exception
            // reaches whoever runs this Runnable.
            throw new RuntimeException(e);
        }
    }
}

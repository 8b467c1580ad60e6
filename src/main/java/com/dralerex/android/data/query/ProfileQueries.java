/*
 * Reads and writes the single Profile row through an ORMLite DAO; getAndCreate supplies it,
 * creating an empty one on first use.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Profile;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;

import java.sql.SQLException;

public class ProfileQueries {
    public static Dao<Profile, Integer> getDao(Context context) throws SQLException {
        return DatabaseHelper.getInstance(context).getDao(Profile.class);
    }

    /**
     * Returns the first profile row, or inserts a new empty one when the table is empty; null
     * comes back only when that insert reports it did not create a row.
     */
    public static Profile getAndCreate(Context context) throws SQLException {
        Dao<Profile, Integer> dao = getDao(context);
        Profile profile = dao.queryBuilder().queryForFirst();
        if (profile == null) {
            profile = new Profile();
            CreateOrUpdateStatus status = dao.createOrUpdate(profile);
            if (!status.isCreated()) {
                profile = null;
            }
        }
        return profile;
    }

    public static void save(Context context, Profile profile) throws SQLException {
        getDao(context).createOrUpdate(profile);
    }
}

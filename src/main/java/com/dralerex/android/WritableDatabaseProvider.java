/*
 * Gives the command bus its database: each getDatabase call returns the writable SQLite database
 * from the shared DatabaseHelper of the given application.
 */
package com.dralerex.android;

import android.database.sqlite.SQLiteDatabase;

import com.dralerex.android.analytics.DatabaseHelper;

final class WritableDatabaseProvider implements co.touchlab.android.superbus.c.b.SQLiteDatabaseFactory {
    final HeavyApplication application;

    @Override
    public final SQLiteDatabase getDatabase() {
        SQLiteDatabase db = DatabaseHelper.getInstance(application).getWritableDatabase();
        return db;
    }

    WritableDatabaseProvider(HeavyApplication application) {
    	this.application = application;
    }
}

package com.dralerex.android;

import android.database.sqlite.SQLiteDatabase;

import com.dralerex.android.analytics.DatabaseHelper;

final class WritableDatabaseProvider implements co.touchlab.android.superbus.c.b.b_2 {
    final HeavyApplication application;

    @Override
    public final SQLiteDatabase a() {
        // Returns the writable database from the shared DatabaseHelper, obtained with the
        // application as context.
        SQLiteDatabase db = DatabaseHelper.getInstance(application).getWritableDatabase();
        return db;
    }

    WritableDatabaseProvider(HeavyApplication application) {
    	this.application = application;
    }
}

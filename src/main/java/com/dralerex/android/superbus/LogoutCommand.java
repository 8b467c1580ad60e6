/*
 * Wipes the signed-in user's local data on logout inside one DatabaseHelper transaction.
 * Exercises, workouts and workout exercises lose only rows whose global column is 0. Schedules,
 * workout instances with their exercises and sets, the profile and profile stats entries are
 * emptied completely. When at least one row was deleted, table-change broadcasts go out for the
 * affected tables. Unlike the other commands here, it extends Command directly and makes no
 * network call.
 */
package com.dralerex.android.superbus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.touchlab.android.superbus.Command;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;

import java.util.concurrent.Callable;

public class LogoutCommand extends Command {

    private static final String TAG = "LogoutCommand";

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command c) {
        return c instanceof LogoutCommand;
    }

    @Override
    public void callCommand(final Context context) {

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        // The database is opened outside the callable and held in a final variable so the
        // anonymous call() can use it.
        final SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
        databaseHelper.runInTransaction(new Callable<Void>() {

            @Override
            public Void call() {

                int deletedRecords = 0;

                // user-owned rows only for tables that also hold global content
                deletedRecords += writableDatabase.delete("exercise", WHERE_CLAUSE_GLOBAL, WHERE_ARG_FALSE);
                deletedRecords += writableDatabase.delete("workout", WHERE_CLAUSE_GLOBAL, WHERE_ARG_FALSE);
                deletedRecords += writableDatabase.delete("workoutexercise", WHERE_CLAUSE_GLOBAL, WHERE_ARG_FALSE);
                // The where clause "1" is always true in SQLite, so every row is deleted; each
                // delete returns its row count, which is added to the total.
                deletedRecords += writableDatabase.delete("schedule", "1", null);
                deletedRecords += writableDatabase.delete("workoutinstance", "1", null);
                deletedRecords += writableDatabase.delete("workoutinstanceexercise", "1", null);
                deletedRecords += writableDatabase.delete("workoutinstanceexerciseset", "1", null);
                deletedRecords += writableDatabase.delete("profile", "1", null);
                deletedRecords += writableDatabase.delete("profilestatsentry", "1", null);

                new StringBuilder("deleted ").append(deletedRecords).append(" records");

                // Broadcasts go out only when the combined count is above 0, so a repeated logout
                // that deletes 0 rows sends none.
                if (deletedRecords > 0) {
                    BroadcastSender.sendLocalBroadcast(context, "EXERCISE_TABLE");
                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");
                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_EXERCISE_TABLE");
                    BroadcastSender.sendLocalBroadcast(context, "SCHEDULE_TABLE");
                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_TABLE");
                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_TABLE");
                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_SET_TABLE");
                    BroadcastSender.sendLocalBroadcast(context, "PROFILE_STATS_ENTRY_TABLE");
                }

                return null;
            }
        }, "Unable to delete all local data.");
    }

    private static final String WHERE_CLAUSE_GLOBAL = "global = ?";
    /**
     * {"0"} binds to "global = ?", selecting the rows that are not global.
     */
    static final String[] WHERE_ARG_FALSE = new String[]{"0"};

}

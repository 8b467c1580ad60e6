/*
 * Fetches the signed-in user's own data from "user/me" and merges it into the local database.
 * fillParams reads the last user sync time from preferences into mLastSync and sends it as
 * "lastSync". processResponse then loads exercises, workouts, workout exercises, schedules,
 * workout instances with their exercises and sets, and profile stats entries from the JSON body.
 * Only when mLastSync is 0 does it also remove local rows missing from the response. The two
 * methods share mLastSync, so fillParams must run before processResponse on the same instance.
 */
package com.dralerex.android.superbus;

import android.content.Context;
import android.text.TextUtils;

import co.touchlab.android.superbus.Command;

import com.http.client.QueryParams;
import com.http.client.Response;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.network.ExerciseHelper;
import com.dralerex.android.network.ProfileStatsEntryHelper;
import com.dralerex.android.network.ScheduleHelper;
import com.dralerex.android.network.WorkoutExerciseHelper;
import com.dralerex.android.network.WorkoutHelper;
import com.dralerex.android.network.WorkoutInstanceExerciseHelper;
import com.dralerex.android.network.WorkoutInstanceExerciseSetHelper;
import com.dralerex.android.network.WorkoutInstanceHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDataCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = "GetUserDataCommand";

    /**
     * Holds the sync time read in fillParams; this class only reads the stored value. LoginCommand
     * resets it to 0, so the first user sync after login is a full one.
     */
    private long mLastSync;

    @Override
    protected boolean isPost() {
      return false;
    }

    @Override
    String getPath() {
      return "user/me";
    }

    @Override
    void fillParams(QueryParams params, Context context) {
        mLastSync = AppPreferences.getInstance(context).getLastUserSyncTime();
   		// A stored time of 0 sends lastSync=0 and makes processResponse run a full sync with
   		// pruning.
   		params.add("lastSync", Long.toString(mLastSync));
    }

    @Override
    void processResponse(Response response, Context context) throws SQLException, JSONException {
      String s = response.getBody();
      // A null or empty body leaves local data unchanged.
      if (!TextUtils.isEmpty(s)) {
        try {
          JSONObject json = new JSONObject(s);
          // These loaders get false where GetAllDataCommand passes true, and the matching removals
          // below pass the same false.
          List<Exercise> exercises = ExerciseHelper.loadExercises(context, json, false);
          List<Workout> workouts = WorkoutHelper.loadWorkouts(context, json, false);
          List<WorkoutExercise> workoutExercises = WorkoutExerciseHelper.loadWorkoutExercises(context, json, false);
          List<Schedule> schedules = ScheduleHelper.loadSchedules(context, json);
          List<WorkoutInstance> workoutInstances = WorkoutInstanceHelper.loadWorkoutInstances(context, json);
          List<WorkoutInstanceExercise> workoutInstanceExercises = WorkoutInstanceExerciseHelper.loadWorkoutInstanceExercises(context, json);
          List<WorkoutInstanceExerciseSet> workoutInstanceExerciseSets = WorkoutInstanceExerciseSetHelper.loadWorkoutInstanceExerciseSets(context, json);
          List<ProfileStatsEntry> profileStatsEntries = ProfileStatsEntryHelper.loadEntries(context, json);
          // a full sync (no previous sync time) also prunes local rows the server no longer has
          if (mLastSync == 0) {
            // Pruning starts only after every list has loaded, so a parse failure in any loader
            // leaves all local rows in place.
            ExerciseQueries.removeExercisesNoLongerInServer(context, exercises, false);
            WorkoutQueries.removeWorkoutsNoLongerInServer(context, workouts, false);
            WorkoutExerciseQueries.removeWorkoutExercisesNoLongerInServer(context, workoutExercises, false);
            ScheduleQueries.removeSchedulesNoLongerInServer(context, schedules);
            WorkoutInstanceQueries.removeWorkoutInstancesNoLongerInServer(context, workoutInstances);
            WorkoutInstanceExerciseQueries.removeWorkoutInstanceExercisesNoLongerInServer(context, workoutInstanceExercises);
            WorkoutInstanceExerciseSetQueries.removeWorkoutInstanceExerciseSetsNoLongerInServer(context, workoutInstanceExerciseSets);
            ProfileStatsEntryQueries.removeEntriesNoLongerInServer(context, profileStatsEntries);
          }
        } catch (JSONException e) {
          // Parse failures are rethrown as SQLException, and the original JSONException is
          // dropped.
          throw new SQLException("Unable to parse response body");
        }
      }
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command c) {
        if (c instanceof GetUserDataCommand) {
            // Any two GetUserDataCommand instances match; mLastSync plays no part in the
            // comparison.
            return true;
        }
        return false;
    }

}

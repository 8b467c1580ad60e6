/*
 * Downloads the shared content set from "content/all" and mirrors it into the local database.
 * processResponse first compares the body's String.hashCode with the one stored in preferences and
 * skips a payload that has not changed. Otherwise it loads exercises, workouts, related exercises,
 * workout exercises and media from the JSON, removes local rows the server no longer lists, marks
 * content as downloaded and stores the new hash. A transient failure before any content has been
 * downloaded sends a no-connection broadcast.
 */
package com.dralerex.android.superbus;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;
import com.http.client.Response;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.data.RelatedExercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.query.ExerciseMediaQueries;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.RelatedExerciseQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.network.ExerciseHelper;
import com.dralerex.android.network.ExerciseMediaHelper;
import com.dralerex.android.network.RelatedExerciseHelper;
import com.dralerex.android.network.WorkoutExerciseHelper;
import com.dralerex.android.network.WorkoutHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllDataCommand extends AbstractBaseNetworkCommand {

  private static final String TAG = "GetAllDataCommand";

  /**
   * Every instance is created with priority 1.
   */
  public GetAllDataCommand() {
    setPriority(1);
  }

  @Override
  protected boolean isPost() {
    return false;
  }

  @Override
  String getPath() {
    return "content/all";
  }

  @Override
  void fillParams(QueryParams params, Context context) {
  }

  @Override
  void processResponse(Response response, Context context) throws SQLException, JSONException {
    String s = response.getBody();
    // A null or empty body leaves both the local data and the stored hash untouched.
    if (!TextUtils.isEmpty(s)) {

      AppPreferences prefs = AppPreferences.getInstance(context);
      // The body's hash is the change check, so an edited payload of equal length is still parsed.
      int oldHash = prefs.preferences.getInt("LAST_GET_ALL_DATA_HASH",0);

      // A body of "abc" hashes to 96354 (97·31² + 98·31 + 99). If the stored value is also 96354,
      // the method returns without touching the database.
      int newHash = s.hashCode();

      // skip parsing when the payload is unchanged since the last stored download
      if(oldHash==newHash){
        return;
      }

      try {
        // All five lists are loaded before any pruning starts, so each removal sees the full set
        // the server sent. These calls pass true where GetUserDataCommand passes false to the same
        // loaders and removals.
        JSONObject json = new JSONObject(s);
        List<Exercise> exercises = ExerciseHelper.loadExercises(context, json, true);
        List<Workout> workouts = WorkoutHelper.loadWorkouts(context, json, true);
        List<RelatedExercise> relatedExercises = RelatedExerciseHelper.loadRelatedExercises(context, json);
        List<WorkoutExercise> workoutExercises = WorkoutExerciseHelper.loadWorkoutExercises(context, json, true);
        List<ExerciseMedia> exerciseMedia = ExerciseMediaHelper.loadExerciseMedia(context, json);
        ExerciseQueries.removeExercisesNoLongerInServer(context, exercises, true);
        WorkoutQueries.removeWorkoutsNoLongerInServer(context, workouts, true);
        RelatedExerciseQueries.removeRelatedExercisesNoLongerInServer(context, relatedExercises);
        WorkoutExerciseQueries.removeWorkoutExercisesNoLongerInServer(context, workoutExercises, true);
        ExerciseMediaQueries.removeMediaNoLongerInServer(context, exerciseMedia);
        if (!AppPreferences.getInstance(context).isContentDownloaded()) {
          AppPreferences.getInstance(context).putBoolean("downloaded_content", true);
        }
        // The hash is stored only after a full parse and prune, so a failed one is retried.
        prefs.putInt("LAST_GET_ALL_DATA_HASH",newHash);
      } catch (JSONException e) {
        // A malformed body surfaces as SQLException rather than JSONException. The stored hash
        // stays unchanged, so the same body is parsed again on the next run.
        throw new SQLException("Unable to parse response body");
      }
    }
  }

  @Override
  public void onTransientError(Context context, TransientException exception) {
    super.onTransientError(context, exception);
    // The broadcast fires only while no content download has completed. It uses the global
    // context.sendBroadcast, not a local broadcast.
    if(!AppPreferences.getInstance(context).isContentDownloaded()){
      Intent intent = new Intent().setAction("co.touchlab.android.gymlitics.noconnection");
      context.sendBroadcast(intent);
    }
  }

  @Override
  public String logSummary() {
    return TAG;
  }

  @Override
  public boolean same(Command c) {
    // Any two instances count as the same command, since there is no per-instance state to
    // compare.
    if (c instanceof GetAllDataCommand) {
      return true;
    }
    return false;
  }
}

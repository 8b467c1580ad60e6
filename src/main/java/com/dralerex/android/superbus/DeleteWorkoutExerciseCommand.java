/*
 * Deletes one workout exercise on the server by sending its id to "workout/exercises" through the
 * AbstractBaseNetworkCommand hooks, and ignores the reply. The callCommand and onSuccess overrides
 * only delegate to the superclass, so they behave exactly like the inherited versions.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;
import com.http.client.Response;

public class DeleteWorkoutExerciseCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = "DeleteWorkoutExerciseCommand";
    public DeleteWorkoutExerciseCommand(Integer workoutExerciseId) {
      this.workoutExerciseId = workoutExerciseId;
    }
    /**
     * Leaves workoutExerciseId null, so fillParams and same throw NullPointerException until the
     * package-private field is assigned.
     */
    public DeleteWorkoutExerciseCommand() {}
    Integer workoutExerciseId;

    @Override
    protected boolean isDelete() {
      return true;
    }

    @Override
    public void callCommand(Context context) throws PermanentException, TransientException {
      super.callCommand(context);
    }

    @Override
    public void onSuccess(Context context) {
      super.onSuccess(context);
    }

    @Override
    String getPath() {
      return "workout/exercises";
    }

    @Override
    void fillParams(QueryParams params, Context context) {
      // The id goes under the "workoutExerciseId" key, while DeleteWorkoutCommand uses "serverId".
      params.add("workoutExerciseId", workoutExerciseId.toString());
    }

    @Override
    void processResponse(Response response, Context context) {
      // nothing to do
    }

    @Override
    public String logSummary() {
      return TAG + "[workoutExerciseId=" + workoutExerciseId + "]";
    }

    @Override
    public boolean same(Command c) {
      if (c instanceof DeleteWorkoutExerciseCommand) {
        DeleteWorkoutExerciseCommand other = (DeleteWorkoutExerciseCommand) c;
        // Ids 7 and 7 match; a different id, or a null id on the other command, gives false.
        if (workoutExerciseId.equals(other.workoutExerciseId)) {
          return true;
        }
      }
      return false;
    }
}

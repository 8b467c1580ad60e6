/*
 * Deletes one exercise of a scheduled workout instance on the server and changes no local data,
 * since processResponse is empty. It sends the exercise's server id to
 * "schedule/workout/exercises". Its callCommand and onSuccess overrides only forward to the
 * inherited versions.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;
import com.http.client.Response;

public class DeleteWorkoutInstanceExerciseCommand extends
		AbstractBaseNetworkCommand {

	private static final String TAG = "DeleteWorkoutInstanceExerciseCommand";
	public DeleteWorkoutInstanceExerciseCommand(Integer workoutInstanceExerciseServerId) {
      this.workoutInstanceExerciseServerId = workoutInstanceExerciseServerId;
    }
    public DeleteWorkoutInstanceExerciseCommand() {}
    Integer workoutInstanceExerciseServerId;

    @Override
    protected boolean isDelete() {
      return true;
    }
    
    @Override
	public void callCommand(Context context) throws PermanentException,
			TransientException {
		super.callCommand(context);
	}

	@Override
	public void onSuccess(Context context) {
		super.onSuccess(context);
	}
    
    @Override
    String getPath() {
      return "schedule/workout/exercises";
    }

    @Override
    void fillParams(QueryParams params, Context context) {
      // The field is sent under the generic "serverId" key, not under a key named after the field.
      params.add("serverId", workoutInstanceExerciseServerId.toString());
    }

    @Override
    void processResponse(Response response, Context context) {
      // nothing to do
    }

    @Override
    public String logSummary() {
      // The summary has a space after "=", e.g.
      // "DeleteWorkoutInstanceExerciseCommand[workoutInstanceExerciseServerId= 12]".
      return TAG + "[workoutInstanceExerciseServerId= " + workoutInstanceExerciseServerId + "]";
    }

    @Override
    public boolean same(Command c) {
      if (c instanceof DeleteWorkoutInstanceExerciseCommand) {
        DeleteWorkoutInstanceExerciseCommand other = (DeleteWorkoutInstanceExerciseCommand) c;
        // Equal ids on two instances of this class mean a match. A null id on this command throws
        // NullPointerException, while a null id on the other command only gives false.
        if (workoutInstanceExerciseServerId.equals(other.workoutInstanceExerciseServerId)) {
          return true;
        }
      }
      return false;
    }
}

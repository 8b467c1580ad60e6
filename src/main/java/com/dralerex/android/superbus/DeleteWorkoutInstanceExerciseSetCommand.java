/*
 * Deletes one set recorded for a scheduled exercise on the server, sending the set's server id as
 * "serverId" to "schedule/workout/exercise/sets". The reply is ignored, and callCommand and
 * onSuccess only forward to the superclass.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;
import com.http.client.Response;

public class DeleteWorkoutInstanceExerciseSetCommand extends
		AbstractBaseNetworkCommand {

	
	private static final String TAG = "DeleteWorkoutInstanceExerciseSetCommand";
	public DeleteWorkoutInstanceExerciseSetCommand(Integer workoutInstanceExerciseSetServerId) {
      this.workoutInstanceExerciseSetServerId = workoutInstanceExerciseSetServerId;
    }
    /**
     * Leaves the id null, so fillParams throws NullPointerException until the package-private
     * field is set.
     */
    public DeleteWorkoutInstanceExerciseSetCommand() {}
    Integer workoutInstanceExerciseSetServerId;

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
      return "schedule/workout/exercise/sets";
    }

    @Override
    void fillParams(QueryParams params, Context context) {
      params.add("serverId", workoutInstanceExerciseSetServerId.toString());
    }

    @Override
    void processResponse(Response response, Context context) {
      // nothing to do
    }

    @Override
    public String logSummary() {
      // An id of 5 logs
      // "DeleteWorkoutInstanceExerciseSetCommand[workoutInstanceExerciseSetServerId= 5 ]".
      return TAG + "[workoutInstanceExerciseSetServerId= " + workoutInstanceExerciseSetServerId + " ]";
    }

    @Override
    public boolean same(Command c) {
      if (c instanceof DeleteWorkoutInstanceExerciseSetCommand) {
        DeleteWorkoutInstanceExerciseSetCommand other = (DeleteWorkoutInstanceExerciseSetCommand) c;
        // The null check on this side means a command without an id matches nothing, and equals
        // returns false for a null id on the other side. Ids 5 and 5 match; 5 and null do not.
        if (workoutInstanceExerciseSetServerId != null && workoutInstanceExerciseSetServerId.equals(other.workoutInstanceExerciseSetServerId)) {
          return true;
        }
      }
      return false;
    }
}

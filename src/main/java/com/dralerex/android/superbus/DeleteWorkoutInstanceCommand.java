/*
 * Deletes one scheduled workout instance on the server by sending its server id to
 * "schedule/workouts"; the reply is ignored. The callCommand and onSuccess overrides only forward
 * to the superclass.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;
import com.http.client.Response;

public class DeleteWorkoutInstanceCommand extends AbstractBaseNetworkCommand {

  private static final String TAG = "DeleteWorkoutInstanceCommand";

  Integer serverId;

  public DeleteWorkoutInstanceCommand(Integer serverId) {
    this.serverId = serverId;
  }
  
  public DeleteWorkoutInstanceCommand() {
  }

  /**
   * This overrides the superclass isDelete even without the annotation, marking the request as a
   * delete.
   */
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
    return "schedule/workouts";
  }

  @Override
  void fillParams(QueryParams params, Context context) {
    // Throws NullPointerException if the command was built with the no-argument constructor and
    // never given an id.
    params.add("serverId", serverId.toString());
  }

  @Override
  void processResponse(Response response, Context context) {
    // nothing to do
  }

  @Override
  public String logSummary() {
    return TAG + "[serverId=" + serverId + "]";
  }

  @Override
  public boolean same(Command c) {
    if (c instanceof DeleteWorkoutInstanceCommand) {
      DeleteWorkoutInstanceCommand other = (DeleteWorkoutInstanceCommand) c;
      // Unlike the other delete commands, a null id on either side gives false instead of
      // throwing, so two commands without ids never match.
      if (serverId != null && other.serverId != null) {
        if (serverId.equals(other.serverId)) {
          return true;
        }
      }
    }
    return false;
  }
}

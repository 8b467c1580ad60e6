/*
 * Deletes one workout on the server, identified by its server id. It fills the hooks of
 * AbstractBaseNetworkCommand: isDelete answers true, getPath gives "workouts", fillParams adds the
 * id, and processResponse ignores the reply.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;

import com.http.client.QueryParams;
import com.http.client.Response;

public class DeleteWorkoutCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = "DeleteWorkoutCommand";
    /**
     * Sets the id that fillParams sends under the "serverId" key.
     */
    public DeleteWorkoutCommand(Integer serverId) {
      this.serverId = serverId;
    }

    public DeleteWorkoutCommand() {
    }
    Integer serverId;

    @Override
    protected boolean isDelete() {
      return true;
    }

    @Override
    String getPath() {
      return "workouts";
    }

    @Override
    void fillParams(QueryParams params, Context context) {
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
      if (c instanceof DeleteWorkoutCommand) {
        DeleteWorkoutCommand other = (DeleteWorkoutCommand) c;
        // Two commands match only when both are of this class and hold equal ids; a null serverId
        // on this command throws NullPointerException here.
        if (serverId.equals(other.serverId)) {
          return true;
        }
      }
      return false;
    }
}

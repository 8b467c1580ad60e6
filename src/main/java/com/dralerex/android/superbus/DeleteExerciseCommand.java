/*
 * Deletes one exercise on the server by sending a DELETE to "exercises" with its server id.
 * isDelete is checked before isPost in the base class, so the DELETE wins. processResponse does
 * nothing, so the local database is not touched after the call.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;

public class DeleteExerciseCommand extends AbstractBaseNetworkCommand {
	
	private static final String TAG = "DeleteExerciseCommand";
	
	/**
	 * The server id, not the local id; it must be set through the one-argument constructor,
	 * because fillParams calls toString on it.
	 */
	Integer serverId;

	public DeleteExerciseCommand(Integer serverId) {
		super();
		this.serverId = serverId;
	}

	public DeleteExerciseCommand() {
		super();
	}
	
	@Override
	protected boolean isDelete() {
		return true;
	}
	
	@Override
	public void callCommand(Context appContext) throws PermanentException, TransientException {
		super.callCommand(appContext);
	}

	@Override
	public void onSuccess(Context appContext) {
		super.onSuccess(appContext);
	}

	@Override
	public String logSummary() {
		return "DeleteExerciseCommand[serverId=" + serverId + "]";
	}
	
	@Override
	public boolean same(Command b_2Command) {
		if (b_2Command instanceof DeleteExerciseCommand) {
			DeleteExerciseCommand that = (DeleteExerciseCommand) b_2Command;
			// Two deletes are the same when they name the same server id.
			return this.serverId.equals(that.serverId);
		}
		return false;
	}

	@Override
	String getPath() {
		return "exercises";
	}
	
	@Override
	void fillParams(QueryParams params, Context appContext) {
		// The only parameter sent; the server picks the exercise by this id.
		params.add("serverId", serverId.toString());
	}

	@Override
	void processResponse(com.http.client.Response response, Context appContext) {
		
	}
}

/*
 * Deletes one schedule on the server by sending a DELETE to "schedules" with its server id.
 * isDelete overrides the base default, and it is checked before isPost. processResponse is empty,
 * so nothing changes locally once the request succeeds.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;

public class DeleteScheduleCommand extends AbstractBaseNetworkCommand {

	private static final String TAG = "DeleteScheduleCommand";
	
	/**
	 * The server id of the schedule; only the Integer constructor sets it, and fillParams reads
	 * it.
	 */
	Integer serverId;
	
	public DeleteScheduleCommand() {
		
	}
		
	@Override
	protected boolean isDelete() {
		return true;
	}

	public DeleteScheduleCommand(Integer serverId) {
		this.serverId = serverId;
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
	String getPath() {
		return "schedules";
	}

	@Override
	void fillParams(QueryParams params, Context appContext) {
		// The only parameter sent; the server finds the schedule by this id.
		params.add("serverId", serverId.toString());
	}

	@Override
	void processResponse(com.http.client.Response response, Context appContext) {
		
	}

	@Override
	public String logSummary() {
		return "DeleteScheduleCommand[serverId=" + serverId + "]";
	}
	
	@Override
	public boolean same(Command b_2Command) {
		if (b_2Command instanceof DeleteScheduleCommand) {
			DeleteScheduleCommand that = (DeleteScheduleCommand) b_2Command;
			// Duplicates are deletes that share a server id.
			return this.serverId.equals(that.serverId);
		}
		return false;
	}
}

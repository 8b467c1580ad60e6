/*
 * Deletes one body stats entry on the server by sending a DELETE to "user/profile/body/weight",
 * the same path that AddEditStatCommand posts to. The entry is named by its date rather than by a
 * server id. processResponse is empty, so the local data stays as it is after the call.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;

public class DeleteStatCommand extends AbstractBaseNetworkCommand {

	private static final String TAG = "DeleteStatCommand";
	
	/**
	 * The entry's date key, set only by the Integer constructor and sent as text by fillParams.
	 */
	private Integer date;

	public DeleteStatCommand() {
	}

	@Override
	protected boolean isDelete() {
		return true;
	}

	public DeleteStatCommand(Integer date) {
		this.date = date;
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
		return "user/profile/body/weight";
	}

	
	@Override
	void fillParams(QueryParams params, Context appContext) {
		// The date alone identifies the entry, so there is no serverId parameter here.
		params.add("date", date.toString());
	}

	
	@Override
	void processResponse(com.http.client.Response response, Context appContext) {
		
	}

	
	@Override
	public String logSummary() {
		return "DeleteStatCommand [date= " + date + "]";
	}

	
	@Override
	public boolean same(Command b_2Command) {
		if (b_2Command instanceof DeleteStatCommand) {
			DeleteStatCommand that = (DeleteStatCommand) b_2Command;
			// Two deletes count as the same when their dates are equal.
			return this.date.equals(that.date);
		}
		return false;
	}

}

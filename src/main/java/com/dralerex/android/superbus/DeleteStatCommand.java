package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.b_2;
import co.touchlab.android.superbus.f;
import co.touchlab.android.superbus.l;

import com.http.client.m;

/**
 * Same path as the AddEditStatCommand upload; DELETE and the date param select the entry to
 * remove.
 */
public class DeleteStatCommand extends AbstractBaseNetworkCommand {

	private static final String TAG = "DeleteStatCommand";
	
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
	public void callCommand(Context appContext) throws f, l {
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
	void fillParams(m params, Context appContext) {
		params.a("date", date.toString());
	}

	
	@Override
	void processResponse(com.c.a.l response, Context appContext) {
		
	}

	
	@Override
	public String logSummary() {
		return "DeleteStatCommand [date= " + date + "]";
	}

	
	@Override
	public boolean same(b_2 b_2Command) {
		if (b_2Command instanceof DeleteStatCommand) {
			DeleteStatCommand that = (DeleteStatCommand) b_2Command;
			// Matched by date, so repeated deletes of one entry count as the same command.
			return this.date.equals(that.date);
		}
		return false;
	}

}

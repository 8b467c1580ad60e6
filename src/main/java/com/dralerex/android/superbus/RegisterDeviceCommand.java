package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.b_2;
import co.touchlab.android.superbus.f;
import co.touchlab.android.superbus.l;

import com.http.client.m;

/**
 * Sends the held registrationId to user/devices. processResponse ignores the reply, so nothing is
 * stored locally on success.
 */
public class RegisterDeviceCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = RegisterDeviceCommand.class.getSimpleName();

    String registrationId;

    public RegisterDeviceCommand() {
    }

    public RegisterDeviceCommand(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public void callCommand(Context context) throws f, l {
        super.callCommand(context);
    }

    @Override
    public void onSuccess(Context context) {
        super.onSuccess(context);
    }

    @Override
    public String logSummary() {
        return TAG + "[" + "id - " + registrationId + " ]";
    }

    @Override
    public boolean same(b_2 command) {

        if (!(command instanceof RegisterDeviceCommand)) {
            return false;
        }

        RegisterDeviceCommand that = (RegisterDeviceCommand) command;

        if (this.registrationId.equals(that.registrationId)) {
            return true;
        }

        return false;
    }

    @Override
    String getPath() {
        return "user/devices";
    }

    @Override
    void fillParams(m params, Context context) {
        params.a("registrationId", registrationId);
    }

    @Override
    void processResponse(com.c.a.l response, Context context) {

    }
}

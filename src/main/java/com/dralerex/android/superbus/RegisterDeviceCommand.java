/*
 * Sends a device registration id to the "user/devices" path as a single "registrationId"
 * parameter, leaving the network call itself to AbstractBaseNetworkCommand. The server's reply is
 * ignored, and two commands count as the same only when they carry equal ids.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;

public class RegisterDeviceCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = RegisterDeviceCommand.class.getSimpleName();

    /**
     * Set only through the one-argument constructor; the no-argument constructor leaves it null.
     */
    String registrationId;

    public RegisterDeviceCommand() {
    }

    public RegisterDeviceCommand(String registrationId) {
        this.registrationId = registrationId;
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
    public String logSummary() {
        return TAG + "[" + "id - " + registrationId + " ]";
    }

    @Override
    public boolean same(Command command) {

        if (!(command instanceof RegisterDeviceCommand)) {
            return false;
        }

        RegisterDeviceCommand that = (RegisterDeviceCommand) command;

        // Compares with equals, so two distinct String objects holding the same text, such as
        // "abc" and "abc", match.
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
    void fillParams(QueryParams params, Context context) {
        params.add("registrationId", registrationId);
    }

    @Override
    void processResponse(com.http.client.Response response, Context context) {

    }
}

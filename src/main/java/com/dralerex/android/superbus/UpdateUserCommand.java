package com.dralerex.android.superbus;

import android.content.Context;

import com.http.client.Response;
import com.http.client.QueryParams;
import com.google.android.gms.plus.a.a.a_2;
import com.google.android.gms.plus.a.a.b_2;
import com.google.gson.Gson;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.data.User;

/**
 * Sends the profile built from mEmail and mPerson to "user/me" and records the account id
 * afterwards.
 */
public class UpdateUserCommand  extends AbstractBaseNetworkCommand {

    private static final String TAG = "UpdateUserCommand";

    private String mEmail;
    private a_2 mPerson;

    /**
     * mPerson stays null here, but fillParams and processResponse both dereference it, so it must
     * be set before they run.
     */
    public UpdateUserCommand(){}
    public UpdateUserCommand(String email, a_2 person) {
        mPerson = person;
        mEmail = email;
    }

    @Override
    String getPath() {
        return "user/me";
    }

    @Override
    void fillParams(QueryParams params, Context context) {
        new StringBuilder("fillParams email = ").append(mEmail).append(" name = ").append(mPerson.h())
            .append(" age range = ").append(mPerson.d()).append(" birthday = ").append(mPerson.f())
            .append(" location = ").append(mPerson.g()).append(" gender = ").append(mPerson.i())
            .append(" language = ").append(mPerson.m());

        User user = new User();
        user.id = mPerson.j();
        user.name = mPerson.h();
        user.email = mEmail;
        user.birthday = mPerson.f();
        user.gender = mPerson.i();
        user.location = mPerson.g();
        user.language = mPerson.m();

        // Age bounds are filled only when mPerson.e() holds, and each bound stays null unless its
        // own check passes; Gson by default leaves null fields out of the JSON.
        if(mPerson.e()){
            b_2 ageRange = mPerson.d();
            user.minAge = ageRange.g() ? ageRange.f() : null;
            user.maxAge = ageRange.e() ? ageRange.d() : null;
        }

        String userJson = new Gson().toJson(user, User.class);
        params.add("user", userJson);
    }

    @Override
    void processResponse(Response response, Context context) {
        new StringBuilder("processResponse status = ").append(response.getStatus());

        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.putBoolean("user_data_sent", true);
        // Stores the same value that was sent as user.id.
        prefs.putString("account_id", mPerson.j());
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(co.touchlab.android.superbus.Command workerCommand) {
        // Any two user updates count as the same, whatever email or person they carry.
        return (workerCommand instanceof UpdateUserCommand);
    }
}

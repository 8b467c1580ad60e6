/*
 * Sends the signed-in user's profile to the server's "user/me" path. fillParams copies the id,
 * name, email, birthday, gender, location, language and age bounds into a User and adds it as
 * JSON, and processResponse marks the data as sent and stores the person's id as the account id.
 * Both methods read mPerson, so the command must be built with the two-argument constructor before
 * it runs.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import com.http.client.Response;
import com.http.client.QueryParams;
import com.google.android.gms.plus.a.a.AgeRange;
import com.google.android.gms.plus.a.a.Person;
import com.google.gson.Gson;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.data.User;

public class UpdateUserCommand  extends AbstractBaseNetworkCommand {

    private static final String TAG = "UpdateUserCommand";

    /**
     * Passed in separately and not read from mPerson.
     */
    private String mEmail;
    private Person mPerson;

    public UpdateUserCommand(){}
    /**
     * Supplies the email and profile that fillParams and processResponse read.
     */
    public UpdateUserCommand(String email, Person person) {
        mPerson = person;
        mEmail = email;
    }

    @Override
    String getPath() {
        return "user/me";
    }

    @Override
    void fillParams(QueryParams params, Context context) {
        new StringBuilder("fillParams email = ").append(mEmail).append(" name = ").append(mPerson.getDisplayName())
            .append(" age range = ").append(mPerson.getAgeRange()).append(" birthday = ").append(mPerson.getBirthday())
            .append(" location = ").append(mPerson.getCurrentLocation()).append(" gender = ").append(mPerson.getGender())
            .append(" language = ").append(mPerson.getLanguage());

        // Copies one field at a time from the profile into the User that is serialized below.
        User user = new User();
        user.id = mPerson.getId();
        user.name = mPerson.getDisplayName();
        user.email = mEmail;
        user.birthday = mPerson.getBirthday();
        user.gender = mPerson.getGender();
        user.location = mPerson.getCurrentLocation();
        user.language = mPerson.getLanguage();

        // Age bounds are filled only when mPerson.hasAgeRange() holds, and each bound stays null unless its
        // own check passes; Gson by default leaves null fields out of the JSON.
        if(mPerson.hasAgeRange()){
            AgeRange ageRange = mPerson.getAgeRange();
            user.minAge = ageRange.hasMin() ? ageRange.getMin() : null;
            user.maxAge = ageRange.hasMax() ? ageRange.getMax() : null;
        }

        // Serialized with the concrete User class and sent as the single "user" parameter.
        String userJson = new Gson().toJson(user, User.class);
        params.add("user", userJson);
    }

    @Override
    void processResponse(Response response, Context context) {
        new StringBuilder("processResponse status = ").append(response.getStatus());

        // Runs whatever the status. The flag and the account id are both written from the same
        // mPerson that was sent.
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.putBoolean("user_data_sent", true);
        prefs.putString("account_id", mPerson.getId());
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(co.touchlab.android.superbus.Command workerCommand) {
        return (workerCommand instanceof UpdateUserCommand);
    }
}

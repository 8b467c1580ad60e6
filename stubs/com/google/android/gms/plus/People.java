// Stand-in for Play services Plus.PeopleApi: the signed-in person, made from the signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.plus.a.a.Person;

public final class People {
    People() {
    }

    /** getCurrentPerson: null while the client is not connected. */
    public final Person getCurrentPerson(GoogleApiClient client) {
        String accountName = ((GoogleApiClientImpl) client).getAccountName();
        return accountName == null ? null : new Person(accountName);
    }
}

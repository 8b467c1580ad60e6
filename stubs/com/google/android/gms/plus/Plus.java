// Stand-in for Play services Plus: the API, the login scope, and the people and account APIs.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;

public final class Plus {
    /** Plus.API. */
    public static final Api API = new Api(Collections.<Scope>emptyList());
    /** Plus.SCOPE_PLUS_LOGIN. */
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    /** Plus.PeopleApi. */
    public static final People PeopleApi = new People();
    /** Plus.AccountApi. */
    public static final Account AccountApi = new Account();

    private Plus() {
    }
}

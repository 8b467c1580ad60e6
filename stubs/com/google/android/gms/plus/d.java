// Stand-in for Play services Plus (obfuscated d): the API, the login scope, and the people and account APIs.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;

public final class d {
    /** Plus.API. */
    public static final Api c = new Api(Collections.<Scope>emptyList());
    /** Plus.SCOPE_PLUS_LOGIN. */
    public static final Scope d = new Scope("https://www.googleapis.com/auth/plus.login");
    /** Plus.PeopleApi. */
    public static final People g = new People();
    /** Plus.AccountApi. */
    public static final Account h = new Account();

    private d() {
    }
}

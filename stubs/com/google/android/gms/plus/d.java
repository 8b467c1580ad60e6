// Stand-in for Play services Plus (obfuscated d): the API, the login scope, and the people and account APIs.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.c_2;

import java.util.Collections;

public final class d {
    /** Plus.API. */
    public static final c_2 c = new c_2(Collections.<Scope>emptyList());
    /** Plus.SCOPE_PLUS_LOGIN. */
    public static final Scope d = new Scope("https://www.googleapis.com/auth/plus.login");
    /** Plus.PeopleApi. */
    public static final People g = new People();
    /** Plus.AccountApi. */
    public static final Account h = new Account();

    private d() {
    }
}

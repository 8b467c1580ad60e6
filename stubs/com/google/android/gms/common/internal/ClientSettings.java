// Stand-in for Play services ClientSettings: the account and scopes a client is built with.
package com.google.android.gms.common.internal;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ClientSettings {
    /** The named account, or null to take the first Google account the device holds. */
    public final Account account;
    public final Set<Scope> scopes;

    public ClientSettings(Account account, Set<Scope> scopes) {
        this.account = account;
        this.scopes = Collections.unmodifiableSet(new HashSet<Scope>(scopes));
    }
}

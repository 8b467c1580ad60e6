// Stand-in for Play services Api: an API a client can be built for, with its default scopes.
package com.google.android.gms.common.api;

import java.util.Collections;
import java.util.List;

public final class Api {
    /** Scopes the API always asks for. */
    public final List<Scope> defaultScopes;

    public Api(List<Scope> defaultScopes) {
        this.defaultScopes = Collections.unmodifiableList(defaultScopes);
    }
}

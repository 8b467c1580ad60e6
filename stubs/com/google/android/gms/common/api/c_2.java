// Stand-in for Play services Api (obfuscated c_2): an API a client can be built for, with its default scopes (field c).
package com.google.android.gms.common.api;

import java.util.Collections;
import java.util.List;

public final class c_2 {
    /** Scopes the API always asks for. */
    public final List<Scope> c;

    public c_2(List<Scope> defaultScopes) {
        c = Collections.unmodifiableList(defaultScopes);
    }
}

// Stand-in for Play services Plus.AccountApi: the signed-in account's name, clearing it, revoking access.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ae;
import com.google.android.gms.common.api.j;

public final class Account {
    Account() {
    }

    /** getAccountName: null while the client is not connected. */
    public final String c(j client) {
        return ((ae) client).getAccountName();
    }

    /** clearDefaultAccount. */
    public final void b(j client) {
        ((ae) client).clearAccount();
    }

    /** revokeAccessAndDisconnect: disconnects; the result is a success status. */
    public final PendingResult a(j client) {
        ((ae) client).clearAccount();
        return new PendingResult(new Status(0));
    }
}

// Stand-in for Play services Plus.AccountApi: the signed-in account's name, clearing it, revoking access.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Account {
    Account() {
    }

    /** getAccountName: null while the client is not connected. */
    public final String getAccountName(GoogleApiClient client) {
        return ((GoogleApiClientImpl) client).getAccountName();
    }

    /** clearDefaultAccount. */
    public final void clearDefaultAccount(GoogleApiClient client) {
        ((GoogleApiClientImpl) client).clearAccount();
    }

    /** revokeAccessAndDisconnect: disconnects; the result is a success status. */
    public final PendingResult revokeAccessAndDisconnect(GoogleApiClient client) {
        ((GoogleApiClientImpl) client).clearAccount();
        return new PendingResult(new Status(0));
    }
}

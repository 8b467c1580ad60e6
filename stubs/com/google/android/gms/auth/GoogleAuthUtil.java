// Stand-in for Play services GoogleAuthUtil: a token for an account the device's
// AccountManager holds, made from that account's name ("local:" + name); no network.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** getToken: throws GoogleAuthException ("BadUsername") for an account the device does not hold. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "local:" + account.name;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}

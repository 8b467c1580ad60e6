// Stand-in for the YouTube Android Player API internals that fill in the standalone player
// intent: the calling app's version and the client library version.
package com.google.android.a.a.a;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PlayerIntentVersions {
    private PlayerIntentVersions() {
    }

    /** The calling app's version name, or null when the package manager does not know it. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The client library version the intent reports. */
    public static String getClientLibraryVersion() {
        return "1.0.0";
    }
}

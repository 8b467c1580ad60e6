// Stand-in for the Crashlytics SDK's crash handler (obfuscated v), for the tree's N: writing a crash
// record is a no-op here; nothing is kept or sent.
package com.crashlytics.android;

import java.io.IOException;
import java.util.Date;

final class v {
    private v() {
    }

    static void access$4100(v handler, Date date, Thread thread, Throwable throwable) throws IOException {
    }
}

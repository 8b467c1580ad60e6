// Stand-in for the Crashlytics SDK's crash handler, for the tree's WriteCrashCallable: writing a
// crash record (writeCrash) is a no-op here; nothing is kept or sent.
package com.crashlytics.android;

import java.io.IOException;
import java.util.Date;

final class CrashHandler {
    private CrashHandler() {
    }

    static void writeCrash(CrashHandler handler, Date date, Thread thread, Throwable throwable) throws IOException {
    }
}

/*
 * Captures a crash handler, timestamp, thread and throwable at construction and, when call runs,
 * passes all four to CrashHandler.writeCrash, letting an IOException propagate and otherwise
 * returning null.
 */
package com.crashlytics.android;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;

final class WriteCrashCallable implements Callable {

    private CrashHandler d;
    private Date a;
    private Thread b;
    private Throwable c;

    WriteCrashCallable(CrashHandler target, Date date, Thread thread, Throwable throwable) {
        d = target;
        a = date;
        b = thread;
        c = throwable;
    }

    @Override
    public final Object call() throws IOException {
        CrashHandler.writeCrash(d, a, b, c);
        return null;
    }
}

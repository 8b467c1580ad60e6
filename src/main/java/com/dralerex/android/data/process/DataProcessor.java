/*
 * Runs submitted Runnables one at a time, in submission order, on a single shared background
 * thread.
 */
package com.dralerex.android.data.process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataProcessor
{
    static ExecutorService exe;
    static {
        exe = Executors.newSingleThreadExecutor();
    }

    public static void runProcess(Runnable runnable)
    {
        exe.execute(runnable);
    }
}

package com.rensara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network work off the UI thread; tasks run in parallel.
 */
public class EGTurAsyncTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void runAsyncParallel(Runnable task) {
        EXECUTOR.execute(task);
    }
}

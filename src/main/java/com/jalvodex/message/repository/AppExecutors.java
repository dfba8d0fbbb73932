package com.jalvodex.message.repository;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executors the repository works on: one thread for the database and a small pool for
 * network calls.
 */
public class AppExecutors {
    private static AppExecutors INSTANCE;

    private final Executor diskIO;
    private final Executor networkIO;

    private AppExecutors() {
        diskIO = Executors.newSingleThreadExecutor();
        networkIO = Executors.newFixedThreadPool(3);
    }

    public static synchronized AppExecutors getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppExecutors();
        }
        return INSTANCE;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }
}

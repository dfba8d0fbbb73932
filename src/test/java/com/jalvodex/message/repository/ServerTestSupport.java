package com.jalvodex.message.repository;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.jalvodex.message.repository.db.AppDatabase;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.util.ServerSetting;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Starts the server stand-in and points the server setting at it, gives each test a fresh
 * repository, database and WorkManager, and waits for background work.
 */
public final class ServerTestSupport {
    private static ExecutorService workExecutor;

    private ServerTestSupport() {
    }

    public static StubServer startServer(Context context) throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(ServerSetting.PROPERTY, server.getBaseUrl());
        resetStatic(DataRepository.class, "INSTANCE");
        resetStatic(AppDatabase.class, "INSTANCE");
        // new executors, so that work an earlier test left behind does not queue ahead of this one's
        resetStatic(AppExecutors.class, "INSTANCE");
        // the view models' factory keeps the first test's application
        resetStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        resetFileProvider();
        // The process is named: Robolectric leaves ApplicationInfo.processName null once the
        // manifest's application has meta-data, and WorkManager would then take this for a
        // secondary process and schedule nothing.
        workExecutor = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder()
                .setDefaultProcessName(context.getPackageName())
                .setExecutor(workExecutor).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        return server;
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static <T> Resource<T> await(LiveData<Resource<T>> liveData) {
        liveData.observeForever(resource -> {
        });
        waitUntil(() -> liveData.getValue() != null && liveData.getValue().status != Resource.Status.LOADING);
        return liveData.getValue();
    }

    public static <T> T valueOf(LiveData<T> liveData) {
        liveData.observeForever(value -> {
        });
        waitUntil(() -> liveData.getValue() != null);
        return liveData.getValue();
    }

    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the query on the repository's database thread, after the work queued there.
     */
    public static <T> T onDisk(DataRepository repository, Callable<T> query) {
        FutureTask<T> task = new FutureTask<>(query);
        repository.getExecutors().diskIO().execute(task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the workers and requests already started have ended and their results are
     * saved, so that a late answer does not overwrite a later one's.
     */
    public static void settle(DataRepository repository) {
        try {
            workExecutor.submit(() -> {
            }).get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        int threads = 3; // the repository's network pool
        CyclicBarrier barrier = new CyclicBarrier(threads + 1);
        for (int i = 0; i < threads; i++) {
            repository.getExecutors().networkIO().execute(() -> {
                try {
                    barrier.await();
                } catch (Exception ignored) {
                }
            });
        }
        try {
            barrier.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        onDisk(repository, () -> null);
    }

    /**
     * FileProvider keeps the paths of its first start in a static cache, while each test has its
     * own data directory: forget them, so the next file URI uses this test's directory.
     */
    public static void resetFileProvider() throws Exception {
        Field field = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        field.setAccessible(true);
        ((java.util.Map<?, ?>) field.get(null)).clear();
    }
}

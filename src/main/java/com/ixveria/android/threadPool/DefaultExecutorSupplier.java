package com.ixveria.android.threadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the app's background executors. Accessibility events run on one thread, so they are
 * handled in the order they arrive.
 */
public class DefaultExecutorSupplier {
    private static DefaultExecutorSupplier sInstance;
    private final ExecutorService m_lightWeightBackgroundTasks = Executors.newSingleThreadExecutor();

    public static synchronized DefaultExecutorSupplier getInstance() {
        if (sInstance == null)
            sInstance = new DefaultExecutorSupplier();
        return sInstance;
    }

    public ExecutorService forLightWeightBackgroundTasks() {
        return m_lightWeightBackgroundTasks;
    }
}

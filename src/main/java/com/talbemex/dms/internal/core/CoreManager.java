package com.talbemex.dms.internal.core;

import com.talbemex.capture.camera.blacklist.CameraApiOverride;
import com.talbemex.dms.internal.SdkInitProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK core: a single background thread for set-up work. Creating it queues the loading of the
 * camera API override first, so work queued after it (camera creation) finds the override
 * initialized.
 */
public class CoreManager {

    private static CoreManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "CoreManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    private CoreManager() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CameraApiOverride.getInstance().initialize(SdkInitProvider.getAppContext());
            }
        });
    }

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}

/*
 * Offers one process-wide executor through getInstance; run queues a task and returns at once.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work, such as the file scans, on one worker thread: tasks run in the order they are
 * handed in, as the pickers' two passes write the same lists.
 */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    /**
     * This class never shuts the pool down, so once its worker thread has started it stays for the
     * life of the process.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void run(Runnable runnable) {
        pool.execute(runnable);
    }
}

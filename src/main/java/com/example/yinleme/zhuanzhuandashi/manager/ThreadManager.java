package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs background work, such as the file scans, on a shared pool. */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void run(Runnable runnable) {
        pool.execute(runnable);
    }
}

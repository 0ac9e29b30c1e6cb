/*
 * Runs background tasks on one shared cached pool, which reuses idle threads and adds new ones
 * when none is free.
 */
package example.teach.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadM {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}

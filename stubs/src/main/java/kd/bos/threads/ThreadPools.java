// Stand-in for the platform: named thread pools of daemon threads in this JVM.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {

    private ThreadPools() {
    }

    public static ExecutorService newExecutorService(String poolName, int threads) {
        return Executors.newFixedThreadPool(threads, daemons(poolName));
    }

    /**
     * A pool of coreThreads that grows to maxThreads (idle extra threads end after a minute); past
     * that the caller runs the task.
     */
    public static ExecutorService newCachedExecutorService(String poolName, int coreThreads, int maxThreads) {
        return new ThreadPoolExecutor(coreThreads, maxThreads, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(),
                daemons(poolName), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    private static ThreadFactory daemons(String poolName) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, poolName + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    /** Runs the task once on a new daemon thread of the given name. */
    public static void executeOnce(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}

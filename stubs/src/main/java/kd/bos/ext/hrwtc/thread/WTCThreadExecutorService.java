// Stand-in for the platform: the attendance apps' unified thread pool; tasks run on the pool of their task type.
package kd.bos.ext.hrwtc.thread;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.threads.ThreadPools;

public final class WTCThreadExecutorService {

    private static final Map<String, ExecutorService> POOLS = new ConcurrentHashMap<>();

    private WTCThreadExecutorService() {
    }

    /**
     * Runs the task on the pool of its type. The two trailing arguments are what a caller names
     * the task by for tracing; the stand-in does not use them.
     */
    public static <T> Future<T> submit(Callable<T> task, IWTCUnifiedTaskType taskType, String traceName,
                                       Map<String, Object> traceTags) {
        ExecutorService pool = POOLS.computeIfAbsent(taskType.getName(),
                name -> ThreadPools.newExecutorService(name, taskType.getPoolSize()));
        return pool.submit(task);
    }
}

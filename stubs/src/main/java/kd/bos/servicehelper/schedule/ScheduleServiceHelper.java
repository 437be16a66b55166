// Stand-in for the platform: the scheduler. dispatch creates the task class the job names, gives it
// a new task id and runs its execute(RequestContext, Map) with the job's parameters on a worker
// thread, under the current request context.
package kd.bos.servicehelper.schedule;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.context.RequestContext;
import kd.bos.id.ID;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.executor.TaskHelper;
import stubs.platform.DataStore;

public class ScheduleServiceHelper {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "schedule-worker");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, Future<?>> TASKS = new ConcurrentHashMap<>();

    public static String dispatch(JobInfo jobInfo) {
        AbstractTask task = newTask(jobInfo.getTaskClassname());
        String taskId = String.valueOf(ID.genLongId());
        task.setTaskId(taskId);
        RequestContext context = RequestContext.get();
        Map<String, Object> params = jobInfo.getParams();
        TASKS.put(taskId, WORKERS.submit(() -> {
            task.execute(context, params);
            return null;
        }));
        return taskId;
    }

    /** The scheduler's record of a dispatched task. */
    public static TaskInfo queryTask(String taskId) {
        return TaskHelper.getTaskInfo(taskId);
    }

    /** Deletes the timed plan of a schedule (its row in sch_schedule). */
    public static void deletePlan(String scheduleId) {
        DataStore.delete("sch_schedule", Collections.singletonList(scheduleId));
    }

    private static AbstractTask newTask(String className) {
        try {
            return (AbstractTask) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("no task class " + className, e);
        }
    }

    /** For the host (tests, the example): waits until a dispatched task ends; its failure is rethrown. */
    public static void awaitTask(String taskId, long timeoutMillis) throws Exception {
        try {
            TASKS.get(taskId).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } catch (TimeoutException e) {
            throw new IllegalStateException("task " + taskId + " still running", e);
        }
    }

    /** Forgets the dispatched tasks (Host.reset). */
    public static void reset() {
        TASKS.clear();
    }
}

/*
 * Builds a per-thread tree of spans for one task and saves it as a report. makeTracer binds a
 * tracer to the current thread, newRootSpan and newSpan push spans onto its stack, and closing a
 * span pops the stack and hands its data to the shared ReportNodePortable. wrap carries the tracer
 * into other threads through child tracers. Child tracers share the report and start under the
 * parent's current span. Closing the main tracer unbinds it and saves the report.
 */
package kd.wtc.wtbs.business.task.trace;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;

import kd.bos.id.ID;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCAssert;

public class TaskTracer implements AutoCloseable{
    final TaskDesc taskDesc;
    final TaskTraceConfig taskTraceConfig;
    /**
     * Created only when tracing is enabled and null otherwise. Span-making methods check isEnabled
     * before using it.
     */
    private Stack<SpanImpl> spanStack;
    /**
     * Keyed by parent span id, this counts the children created under each open span. The entry is
     * removed when that span closes.
     */
    private Map<Long, Threshold> presentChildSpanCount;
    private static final ThreadLocal<TaskTracer> spanContext = new ThreadLocal<>();
    /**
     * The position of this child tracer among the siblings of the same tracer type, or 0 for the
     * main tracer and untyped children.
     */
    private final int index;
    private final Map<String, Integer> childTracerCountMap = new NullableConcurrentHashMap<>(16);
    private static final int MAX_CHILD_SPAN = 50;

    /**
     * Replaced with the parent's instance in childTracer, so every thread of one task writes into
     * a single report.
     */
    ReportNodePortable reportNodePortable = new ReportNodePortable();
    TaskTracer(TaskDesc taskDesc, TaskTraceConfig taskTraceConfig, int index){
        WTCAssert.nonNull(taskDesc, "taskDesc could not be null");
        WTCAssert.nonNull(taskTraceConfig, "taskTraceConfig could not be null");
        this.taskDesc = taskDesc;
        this.taskTraceConfig = taskTraceConfig;
        this.index = index;
        if (taskTraceConfig.isEnabled()){
            spanStack = new Stack<>();
            presentChildSpanCount = new HashMap<>();
        }
    }

    /**
     * The root span has depth 0 and takes its parent id from taskDesc. It must be made before
     * makeSpan, which reads the top of the stack.
     */
    Span makeRootSpan(){
        if (isEnabled()){
            long spanId = genId();
            String spanName = taskDesc.getVersion();
            SpanImpl span;
            if (isDebugEnabled()){
                span = new SpanImpl.Debug(spanName, spanId, taskDesc.getParentSpanId(), 0);
            }else{
                span = new SpanImpl.Info(spanName, spanId, taskDesc.getParentSpanId(), 0);
            }
            // 根节点需要单独再处理一次
            reportNodePortable.rootReportNode(taskDesc, taskTraceConfig, span);
            spanStack.push(span);
            return span;
        }else{
            return new NoopSpan();
        }
    }
    private long genId(){
        return ID.genLongId();
    }

    Span makeSpan(String spanName){
        if (isEnabled()){
            long spanId = genId();
            SpanImpl parentSpan = spanStack.peek();
            long parentSpanId = parentSpan.data.spanId;
            int depth = parentSpan.data.depth + 1;

            SpanImpl span;
            // Once a span is Exceed, all of its descendants are Exceed too, so a suppressed
            // subtree stays suppressed.
            if (parentSpan instanceof SpanImpl.Exceed) {
                span =  new SpanImpl.Exceed(spanName, spanId, parentSpanId, depth);
            }else if( checkExceed(spanName, parentSpanId)) {
                span =  new SpanImpl.Exceed(spanName, spanId, parentSpanId, depth);
            }else if (isDebugEnabled()){
                span = new SpanImpl.Debug(spanName, spanId, parentSpanId, depth);
            }else{
                span = new SpanImpl.Info(spanName, spanId, parentSpanId, depth);
            }
            spanStack.push(span);
            return span;
        }else{
            return new NoopSpan();
        }
    }

    static class Threshold {
        Map<String, Integer> childSpanCntWithSpecialName = new NullableConcurrentHashMap<>();
        int childSpanCnt = 0;
    }

    /**
     * Limits how many children a span may record. The check runs before the count is increased, so
     * children 1 to 51 are accepted and the 52nd is refused. Tracers with index 50 or more refuse
     * every span.
     */
    private boolean checkExceed(String spanName, long parentSpanId) {
        boolean exceed = false;
        Threshold threshold = presentChildSpanCount.computeIfAbsent(parentSpanId, spanId -> new Threshold());
        if (threshold.childSpanCnt > MAX_CHILD_SPAN || index >= MAX_CHILD_SPAN) {
            exceed = true;
        } else {
            if (taskTraceConfig.hasThresholdConfig()) {
                // 只按第一个名称匹配的阈值配置判断
                for (Map.Entry<String, Integer> spanThresholdConfig : taskTraceConfig.getSpanThresholdConfig().entrySet()) {
                    // Only the first configured key contained in the span name is applied. For a
                    // limit of 3, the 4th matching child is refused, and every matching child is
                    // refused in a child tracer whose index is 3 or higher.
                    if (spanName.contains(spanThresholdConfig.getKey())) {
                        int presentCount = threshold.childSpanCntWithSpecialName.getOrDefault(spanThresholdConfig.getKey(), 0) + 1;
                        if (spanThresholdConfig.getValue() >= presentCount && spanThresholdConfig.getValue() > index) {
                            threshold.childSpanCntWithSpecialName.put(spanThresholdConfig.getKey(), presentCount);
                        } else {
                            exceed = true;
                        }
                        break;
                    }

                }
            }
            // Accepted named spans also count toward the general 51-child limit.
            if (!exceed) {
                threshold.childSpanCnt++;
            }
        }
        return exceed;
    }

    public boolean isDebugEnabled(){
        return TraceLevel.DEBUG.isNotBefore(taskTraceConfig.getLevel());
    }

    public boolean isEnabled(){
        return taskTraceConfig.isEnabled();
    }

    @Override
    public void close() {
        // The thread-local is removed before saving, so the thread is unbound even if saving the
        // report fails.
        spanContext.remove();
        if (isEnabled()){
            reportNodePortable.saveReport();
        }
    }

    /**
     * Binds a new tracer to the calling thread. The caller must close it, or the binding stays on
     * the thread.
     */
    public static TaskTracer makeTracer(TaskDesc taskDesc){
        TaskTraceConfig taskTraceConfig = TaskTraceSupport.getTaskTraceConfig(taskDesc.getType());
        TaskTracer taskTracer = new TaskTracer(taskDesc, taskTraceConfig, 0);
        spanContext.set(taskTracer);
        return taskTracer;
    }

    public static Span newRootSpan(){
        TaskTracer local = getLocal();
        // With no tracer bound, a placeholder Exceed span with zero ids is returned, so calling
        // code does not need to check for null.
        if (local == null) {
            return new SpanImpl.Exceed("", 0, 0, 0);
        }
        return local.makeRootSpan();
    }
    public static Span newSpan(String spanName){
        TaskTracer local = getLocal();
        if (local == null) {
            return new SpanImpl.Exceed(spanName, 0, 0, 0);
        }
        return local.makeSpan(spanName);
    }

    public static TaskTracer getLocal(){
        return spanContext.get();
    }

    public TaskTraceConfig getTaskTraceConfig(String taskType){
        return taskTraceConfig;
    }

    /**
     * The child tracer is created when wrap is called, on the submitting thread, not later when
     * the task runs.
     */
    public static Runnable wrap(Runnable command) {
        return new TracerRunner(command, null);
    }

    public static Runnable wrap(Runnable command, String tracerType) {
        return new TracerRunner(command, tracerType);
    }

    public static <V> Callable<V> wrap(Callable<V> caller){
        return new TraceCaller<>(caller, null);
    }

    public static <V> Callable<V> wrap(Callable<V> caller, String tracerType){
        return new TraceCaller<>(caller, tracerType);
    }

    static  class TracerRunner implements Runnable {
        TaskTracer taskTracer;
        Runnable command;
        public TracerRunner(Runnable command, String tracerType){
            taskTracer = TaskTracer.childTracer(tracerType);
            this.command = command;
        }

        @Override
        public void run(){
            // 如果是嵌套使用了，可以继续向上传递
            spanContext.set(taskTracer);
            // The binding is removed in finally, so a pooled thread does not keep this tracer for
            // later tasks.
            try{
                command.run();
            }finally{
                spanContext.remove();
            }
        }
    }

    static  class TraceCaller<V> implements Callable<V> {
        TaskTracer taskTracer;
        Callable<V> caller;
        public TraceCaller(Callable<V> caller, String tracerType){
            taskTracer = TaskTracer.childTracer(tracerType);
            this.caller = caller;
        }

        @Override
        public V call() throws WTCException {
            // 如果是嵌套使用了，可以继续向上传递
            spanContext.set(taskTracer);
            try{
                return caller.call();
            } catch (Exception e) {
                throw new WTCException(e);
            }finally{
                spanContext.remove();
            }
        }
    }

    static TaskTracer childTracer(String tracerType){
        TaskTracer parentTracer = spanContext.get();
        if (parentTracer == null){
            return null;
        }
        int childIndex = 0;
        // Each tracer type keeps its own count. The first wrap of type "x" gets index 0 and the
        // second gets index 1. Untyped wraps always get 0.
        if(tracerType != null){
            Map<String, Integer> childTracerCountMap = parentTracer.childTracerCountMap;
            int tracerCount = childTracerCountMap.getOrDefault(tracerType, 0);
            childIndex = tracerCount;
            childTracerCountMap.put(tracerType, tracerCount+1);
        }
        TaskTracer taskTracer = new TaskTracer(parentTracer.taskDesc, parentTracer.taskTraceConfig, childIndex);
        taskTracer.reportNodePortable = parentTracer.reportNodePortable;
        if (parentTracer.taskTraceConfig.isEnabled()) {
            // The parent's current span is pushed so spans made on the child thread become its
            // children. A disabled config leaves spanStack null, which is why this step is skipped
            // then.
            taskTracer.spanStack.push(parentTracer.spanStack.peek());
        }
        return taskTracer;
    }

    void closeSpan(Span span) {
        // Exceed spans are never reported, but they still pop the stack below so the nesting stays
        // balanced.
        if(!(span instanceof SpanImpl.Exceed)) {
            reportNodePortable.addSpanData(((SpanImpl)span).data);
        }
        // This pops whatever span is on top rather than the span that was passed in, so spans must
        // be closed in the reverse order of their creation.
        SpanData data = spanStack.pop().data;
        presentChildSpanCount.remove(data.spanId);
    }
}

/*
 * Span implementations that record trace labels and timing into a SpanData and hand that data to
 * the thread's TaskTracer when closed. Info records INFO, WARN and ERROR labels and ignores the
 * debug ones. Debug adds DEBUG labels on top of that. Exceed records nothing and is used once the
 * tracer's child-span limits are hit or when no tracer is set. Labels are turned into strings as
 * they are added. Values judged huge are stored separately, and only a short prefix and the stored
 * id stay on the span.
 */
package kd.wtc.wtbs.business.task.trace;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

abstract  class SpanImpl implements Span, Cloneable{
    SpanData data = new SpanData();

    public SpanImpl(String name, long spanId, long parentSpanId, int depth){
        data.spanId = spanId;
        data.parentSpanId = parentSpanId;
        data.name = name;
        data.depth = depth;
        // The trace id comes from the current request context when there is one, and falls back to
        // an empty string, so kdTraceId is never null afterwards.
        RequestContext requestContext = RequestContext.get();
        if (requestContext != null){
            data.kdTraceId = requestContext.getTraceId();
        }
        if(data.kdTraceId == null){
            data.kdTraceId = "";
        }
    }

    @Override
    public SpanImpl clone() {
        try {
            SpanImpl clone = (SpanImpl)super.clone();
            clone.data = data.copy();
            clone.data.labels = new ArrayList<>();
            return clone;
        } catch (CloneNotSupportedException e) {
            // The checked CloneNotSupportedException is rethrown wrapped in WTCException.
            throw new WTCException(e);
        }
    }

    /**
     * Exceed span，不负责记录数据，避免内存溢出
     */
    static class Exceed extends SpanImpl {
        public Exceed(String name, long spanId, long parentSpanId, int depth) {
            super(name, spanId, parentSpanId, depth);
        }

        @Override
        public Span debug(String key, Object value) {
            return this;
        }

        @Override
        public Span info(String key, Object value) {
            return this;
        }

        @Override
        public Span warn(String key, Object value) {
            return this;
        }

        @Override
        public Span error(String key, Object value) {
            return this;
        }

        @Override
        public Span dataInDebug(String key, Object value) {
            return this;
        }

        @Override
        public Span dataInInfo(String key, Object value) {
            return this;
        }

        @Override
        public Span dataInWarn(String key, Object value) {
            return this;
        }

        @Override
        public Span dataInError(String key, Object value) {
            return this;
        }

        @Override
        public Span startTime(LocalDateTime startTime) {
            return this;
        }

        @Override
        public Span durationInMills(long durationInMills) {
            return this;
        }

        @Override
        public void close() {
            // A placeholder span made while no tracer is bound finds none here, so closing it has
            // no effect.
            TaskTracer taskTracer = TaskTracer.getLocal();
            if (taskTracer != null){
                taskTracer.closeSpan(this);
                // The labels are dropped only after the tracer has popped its stack, which frees
                // the memory held by the span.
                data.labels = null;
            }
        }
    }

    static class Info extends SpanImpl{
        /**
         * Counts every append call, including dropped ones, so the limit below is measured against
         * all attempts.
         */
        int presentLabelCount;
        static final int LABEL_VAL_SHORT_LEN = 50;
        static final int MAX_LABEL_COUNT = 100;

        public Info(String name, long spanId, long parentSpanId, int depth) {
            super(name, spanId, parentSpanId, depth);
            data.startTime = LocalDateTime.now();
        }

        protected void appendLabel(String key, Object value, TraceLabelType labelType, TraceLevel level){
            presentLabelCount++;
            // Example: the 100th call is still stored, while the 101st and later calls return at
            // once and are lost.
            if (presentLabelCount > MAX_LABEL_COUNT){
                return;
            }
            String valStr = null;
            // PLAIN labels turn non-strings into text with toStr. JSON labels serialise the value,
            // and write a null value as "{}". In both cases a LabelValueSupplier is only evaluated
            // at this point, and only while the limit has not been reached.
            if (labelType == TraceLabelType.PLAIN){
                if (value instanceof String) {
                    valStr = (String)value;
                } else if (value instanceof LabelValueSupplier){
                    valStr = ((LabelValueSupplier)value).get();
                } else {
                    valStr = WTCStringUtils.toStr(value);
                }
            } else {
                if (value instanceof String) {
                    valStr = (String)value;
                } else if (value instanceof LabelValueSupplier){
                    valStr = ((LabelValueSupplier)value).get();
                } else if(value == null){
                    valStr = "{}";
                } else {
                    valStr = WTCSerializationUtils.toJsonString(value);
                }
            }
            TraceLabel label;
            // A huge value is saved on its own under this span's id. The label keeps the returned
            // id and only the first 50 characters for display.
            if (TaskTraceSupport.isHugeLabelValue(valStr)){
                long valueId = TaskTraceSupport.saveHugeLabelValue(data.spanId, valStr);
                String sortVal = WTCStringUtils.subStr(valStr, LABEL_VAL_SHORT_LEN);
                label = new TraceLabel(key,sortVal, valueId, labelType, level);
            }else{
                label = new TraceLabel(key,valStr, labelType, level);
            }
            data.addLabel(label);
        }


        /******************* 普通跟踪标签 **********************/
        /**
         * 跟踪调试信息
         * @param key 关键字
         * @param value 数据
         */
        @Override
        public Span debug(String key,Object value){return this;}


        /**
         * 跟踪普通信息，级别为INFO
         * @param key 关键字
         * @param value 数据
         */
        @Override
        public Span info(String key,Object value){
            appendLabel(key, value, TraceLabelType.PLAIN, TraceLevel.INFO);
            return this;
        }

        /**
         * 跟踪警告信息，级别为WARN
         * @param key 关键字
         * @param value 数据
         */
        @Override
        public Span warn(String key,Object value){
            appendLabel(key, value, TraceLabelType.PLAIN, TraceLevel.WARN);
            return this;
        }


        /**
         * 跟踪错误信息，级别为ERROR
         * @param key 关键字
         * @param value 数据
         */
        @Override
        public Span error(String key,Object value){
            appendLabel(key, value, TraceLabelType.PLAIN, TraceLevel.ERROR);
            return this;
        }

        /******************* 跟踪标签 **********************/

        /**
         * 跟踪调试数据
         * @param key   关键字
         * @param value 跟踪数据对象（对象将转换换JSON后存储）
         */
        @Override
        public Span dataInDebug(String key,Object value){return this;}

        /**
         * 跟踪普通数据，级别为INFO
         * @param key   关键字
         * @param value 跟踪数据对象（对象将转换换JSON后存储）
         */
        @Override
        public Span dataInInfo(String key,Object value){
            appendLabel(key, value, TraceLabelType.JSON, TraceLevel.INFO);
            return this;
        }

        /**
         * 跟踪仅次于ERROR级别的跟踪数据
         * @param key   关键字
         * @param value 跟踪数据对象（对象将转换换JSON后存储）
         */
        @Override
        public Span dataInWarn(String key,Object value){
            appendLabel(key, value, TraceLabelType.JSON, TraceLevel.WARN);
            return this;
        }

        /**
         * 跟踪最重要的跟踪数据
         * @param key   关键字
         * @param value 跟踪数据对象（对象将转换换JSON后存储）
         */
        @Override
        public Span dataInError(String key,Object value){
            appendLabel(key, value, TraceLabelType.JSON, TraceLevel.ERROR);
            return this;
        }

        @Override
        public Span startTime(LocalDateTime startTime){
            data.startTime = startTime;
            return this;
        }

        @Override
        public Span durationInMills(long durationInMills){
            data.durationInMillis = durationInMills;
            return this;
        }

        @Override
        public void close(){
            // A duration of 0 counts as unset, so the elapsed time from startTime is measured
            // here. A duration given through durationInMills is kept as it is.
            if (data.durationInMillis == 0){
                data.durationInMillis = Duration.between(data.startTime, LocalDateTime.now()).toMillis();
            }
            // This requires a tracer bound to the closing thread, since the result is used without
            // a null check.
            TaskTracer taskTracer = TaskTracer.getLocal();
            taskTracer.closeSpan(this);
            data.labels = null;
        }
    }

    static class Debug extends Info{

        public Debug(String name, long spanId, long parentSpanId, int depth) {
            super(name, spanId, parentSpanId, depth);
        }

        /******************* 普通跟踪标签 **********************/
        /**
         * 跟踪调试信息
         * @param key   关键字
         * @param value 数据
         * @return  返回Span对象
         */
        @Override
        public Span debug(String key,Object value){
            // Debug spans store DEBUG labels, which Info ignores. TaskTracer chooses Debug when
            // the configured level allows DEBUG.
            appendLabel(key, value, TraceLabelType.PLAIN, TraceLevel.DEBUG);
            return this;
        }

        /******************* 跟踪标签 **********************/
        @Override
        public Span dataInDebug(String key,Object value){
            appendLabel(key, value, TraceLabelType.JSON, TraceLevel.DEBUG);
            return this;
        }
    }
}

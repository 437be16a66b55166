/*
 * Concrete dated version record, created through a fluent, self-typed builder. with() returns a
 * BuilderImpl, the setters chain through self(), and building() copies the builder's dates,
 * current flag and bizKey into a new instance. The builder's check adds date rules on top of the
 * inherited Entity checks.
 */
package kd.wtc.wtbs.business.timeline;

import java.io.Serializable;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Objects;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class TimeLineInfoImpl extends Entity implements TimeLineInfo, Serializable {
    private String bizKey;
    /**
     * These fields are package-private and not final, so code in this package can change the dates
     * after construction without going through the builder's check.
     */
    LocalDate startDate;
    LocalDate endDate;
    boolean isCurrentData;

    protected TimeLineInfoImpl(Builder<?, ?> builder) {
        super(builder);
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.isCurrentData = builder.isCurrentData;
        this.bizKey = builder.bizKey;
    }

    /**
     * The self type B lets each setter return the concrete builder, so chained calls keep any
     * subclass-specific methods available.
     */
    public static abstract class Builder<E extends TimeLineInfoImpl, B extends Builder<E, B>> extends Entity.Builder<E, B> {
        private boolean isCurrentData;
        private LocalDate startDate;
        private LocalDate endDate;
        private String bizKey;


        public B bizKey(String bizKey) {
            this.bizKey = bizKey;
            return self();
        }

        public B isCurrentData(boolean isCurrentData) {
            this.isCurrentData = isCurrentData;
            return self();
        }

        public B startDate(LocalDate startDate) {
            this.startDate = startDate;
            return self();
        }

        public B endDate(LocalDate endDate) {
            this.endDate = endDate;
            return self();
        }

        public boolean isCurrentData() {
            return this.isCurrentData;
        }

        public LocalDate getStartDate() {
            return this.startDate;
        }

        public LocalDate getEndDate() {
            return this.endDate;
        }

        public String getBizKey() {
            return bizKey;
        }

        /**
         * Rejects a missing date and a start after the end. Equal dates pass and give a one-day
         * version. For example, start 5 Mar with end 4 Mar throws IllegalArgumentException, and
         * the message includes the number.
         */
        @Override
        protected void check() {
            super.check();
            Objects.requireNonNull(startDate, "startDate could not be null");
            Objects.requireNonNull(endDate, "endDate could not be null");
            if (this.startDate.isAfter(this.endDate)) {
                throw new IllegalArgumentException(MessageFormat.format("number:{0},startDate:{1} is larger than endDate:{2}", this.getNumber(), WTCDateUtils.format(startDate), WTCDateUtils.format(endDate)));
            }
        }
    }

    ;

    /**
     * Returns a fresh builder that produces plain TimeLineInfoImpl objects. Subclasses need their
     * own Builder subclass with its own self and building.
     */
    @SuppressWarnings("rawTypes")
    public static Builder<?, ?> with() {
        return new BuilderImpl();
    }

    private static final class BuilderImpl extends Builder<TimeLineInfoImpl, BuilderImpl> {
        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        public TimeLineInfoImpl building() {
            return new TimeLineInfoImpl(this);
        }
    }


    @Override
    public String getBizKey() {
        return bizKey;
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    public boolean isCurrentData() {
        return isCurrentData;
    }

    /**
     * The output shows only the dates and the current flag. id, number and bizKey are left out.
     */
    @Override
    public String toString() {
        return "TimeLineEntity{" +
                "startDate=" + startDate +
                ", endDate=" + endDate +
                ", iscurrentdata=" + isCurrentData +
                '}';
    }
}

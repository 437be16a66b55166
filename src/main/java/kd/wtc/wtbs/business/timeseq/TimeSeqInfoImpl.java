/*
 * Concrete sequence record holding the business object id, inclusive start and end dates and a
 * metadata number, on top of the id and number kept by Entity. It is created either through the
 * public constructor, which validates the dates at once, or through with() and the fluent builder,
 * whose check method applies the same date rules.
 */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Objects;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class TimeSeqInfoImpl extends Entity implements TimeSeqInfo, Serializable {

    private static final long serialVersionUID = 879452103368324569L;
    /**
     * 业务对象ID
     */
    private long bid;

    /**
     * 生效日期
     */
    private LocalDate bsed;

    /**
     * 失效日期
     */
    private LocalDate blsed;

    /**
     * 元数据编号
     */
    private String metaNumber;

    /**
     * Rejects null dates and a start after the end. Equal dates are allowed and give a one-day
     * window, and the error message carries the number so a bad record can be found.
     */
    public TimeSeqInfoImpl(long vid, long bid, String number, LocalDate bsed, LocalDate blsed) {
        super(vid, number);
        Objects.requireNonNull(bsed, "bsed could not be null");
        Objects.requireNonNull(blsed, "blsed could not be null");
        if (bsed.isAfter(blsed)) {
            throw new IllegalArgumentException(MessageFormat.format("number:{0},bsed:{1} is larger than blsed:{2}", number, bsed, blsed));
        }
        this.bid = bid;
        this.bsed = bsed;
        this.blsed = blsed;
    }

    /**
     * Copies the builder fields without checking them here; the date rules live in the builder's
     * check method.
     */
    protected TimeSeqInfoImpl(Builder<?, ?> builder) {
        super(builder);
        this.bid = builder.bid;
        this.bsed = builder.bsed;
        this.blsed = builder.blsed;
        this.metaNumber = builder.metaNumber;
    }

    /**
     * Entry point for the fluent builder; the wildcard return type lets callers chain setters
     * without naming the concrete builder.
     */
    public static Builder<?, ?> with() {
        return new BuilderImpl();
    }

    /**
     * Self-typed builder: B is the concrete builder, so each setter returns self() and chains
     * without casts.
     */
    @SuppressWarnings("all")
    public abstract static class Builder<E extends TimeSeqInfoImpl, B extends Builder<E, B>> extends Entity.Builder<E, B> {

        private long bid;
        private LocalDate bsed;
        private LocalDate blsed;
        private String metaNumber;

        public B bid(long bid) {
            this.bid = bid;
            return self();
        }

        /**
         * Stores the value as the entity id, so vid and id are the same value.
         */
        public B vid(long vid) {
            return id(vid);
        }

        public B bsed(LocalDate bsed) {
            this.bsed = bsed;
            return self();
        }

        public B blsed(LocalDate blsed) {
            this.blsed = blsed;
            return self();
        }

        public B metaNumber(String metaNumber) {
            this.metaNumber = metaNumber;
            return self();
        }

        public B bo(boolean bo) {
            return self();
        }

        public B versionStatus(HisDataStatus versionStatus) {
            return self();
        }

        public long getBid() {
            return bid;
        }

        public LocalDate getBsed() {
            return bsed;
        }

        public LocalDate getBlsed() {
            return blsed;
        }

        public String getMetaCode() {
            return metaNumber;
        }

        /**
         * Runs the parent checks first, then requires both dates and a start that is not after the
         * end, formatting the dates through WTCDateUtils in the message.
         */
        @Override
        protected void check() {
            super.check();
            Objects.requireNonNull(this.bsed, "bsed could not be null");
            Objects.requireNonNull(this.blsed, "blsed could not be null");
            if (this.bsed.isAfter(this.blsed)) {
                throw new IllegalArgumentException(MessageFormat.format("number:{0},bsed:{1} is larger than blsed:{2}", getNumber(), WTCDateUtils.format(bsed), WTCDateUtils.format(blsed)));
            }
        }

    }

    /**
     * The only concrete builder: self returns this, and building creates the record from the
     * collected fields.
     */
    private static final class BuilderImpl extends Builder<TimeSeqInfoImpl, BuilderImpl> {

        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        public TimeSeqInfoImpl building() {
            return new TimeSeqInfoImpl(this);
        }
    }

    @Override
    public long getBid() {
        return bid;
    }

    @Override
    public LocalDate getBsed() {
        return bsed;
    }

    @Override
    public LocalDate getBlsed() {
        return blsed;
    }

    /**
     * Fixed answers: this record never reports itself as a bo and always reports an effective
     * status.
     */
    public boolean isBo() {
        return false;
    }

    public HisDataStatus getHisDataStatus() {
        return HisDataStatus.EFFECTIVE;
    }

    @Override
    public String getMetaNumber() {
        return metaNumber;
    }

    public void setMetaNumber(String metaNumber) {
        this.metaNumber = metaNumber;
    }

    @Override
    public String toString() {
        // Prints only the sequence fields; the id and number held by Entity are not included.
        return "TimeSeqEntity{" + "bid=" + bid + ", bsed=" + bsed + ", blsed=" + blsed + ", metaNumber=" + metaNumber + '}';
    }
}

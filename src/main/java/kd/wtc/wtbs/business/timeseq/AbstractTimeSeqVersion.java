/*
 * Base for version objects tied to time sequence info: it holds an id, a number and an optional
 * sequence record, and subclasses construct it either directly or from a builder. When built from
 * a sequence record, the id comes from the record's version id and the number from the record's
 * number, so the three stay consistent. The no-argument and id-and-number paths leave the sequence
 * record null, and getTimeSeqInfo then returns null.
 */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;

import kd.wtc.wtbs.business.Entity;

public abstract class AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    private static final long serialVersionUID = 7339255185466420016L;
    protected long id;
    protected String number;
    private final TimeSeqInfo timeSeqInfo;

    protected AbstractTimeSeqVersion() {
        this.timeSeqInfo = null;
    }

    protected AbstractTimeSeqVersion(TimeSeqInfo timeSeqInfo) {
        this.id = timeSeqInfo.getVid();
        this.number = timeSeqInfo.getNumber();
        this.timeSeqInfo = timeSeqInfo;
    }

    protected AbstractTimeSeqVersion(long id, String number) {
        this.id = id;
        this.number = number;
        this.timeSeqInfo = null;
    }

    protected AbstractTimeSeqVersion(Builder<?, ?> builder) {
        this.id = builder.getId();
        this.number = builder.getNumber();
        this.timeSeqInfo = builder.timeSeqInfo;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public String getNumber() {
        return this.number;
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return this.timeSeqInfo;
    }

    @SuppressWarnings("all")
    public abstract static class Builder<E extends TimeSeqVersion, B extends Builder<E, B>> extends Entity.Builder<E, B> {
        private TimeSeqInfo timeSeqInfo;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo.getVid(), timeSeqInfo.getNumber());
            this.timeSeqInfo = timeSeqInfo;
        }

        protected Builder(long id, String number) {
            super(id, number);
        }

        /**
         * Copies the id, number and sequence record from an existing version, so a builder can
         * derive a new version from it.
         */
        protected Builder(E source) {
            super(source.getId(), source.getNumber());
            this.timeSeqInfo = source.getTimeSeqInfo();
        }

    }

}

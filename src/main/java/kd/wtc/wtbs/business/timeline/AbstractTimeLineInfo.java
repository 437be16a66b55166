/*
 * Base class for types that carry an id and a number and can wrap a TimeLineInfo version record,
 * which the non-overlap timelines read dates from. Its three constructors take the id and number
 * from the wrapped record, from explicit values, or from a Builder. The nested Builder accepts the
 * same three sources.
 */
package kd.wtc.wtbs.business.timeline;

import java.io.Serializable;

import kd.wtc.wtbs.business.Entity;

public abstract class AbstractTimeLineInfo implements TimeLineInfoNonOverlap, Serializable {
    private static final long serialVersionUID = 7339255185466420016L;
    protected long id;
    protected String number;
    private final TimeLineInfo timeLineInfo;

    protected AbstractTimeLineInfo(TimeLineInfo timeLineInfo) {
        this.timeLineInfo = timeLineInfo;
        this.id = timeLineInfo.getId();
        this.number = timeLineInfo.getNumber();
    }


    /**
     * This constructor leaves timeLineInfo null, so hasTimeLineInfo returns false. Such instances
     * must not be placed on a timeline, because its check calls getTimeLineInfo().getStartDate().
     */
    protected AbstractTimeLineInfo(long id, String number) {
        this.id = id;
        this.number = number;
        this.timeLineInfo = null;
    }

    protected AbstractTimeLineInfo(Builder<?, ?> builder) {
        this.timeLineInfo = builder.timeLineInfo;
        this.id = builder.getId();
        this.number = builder.getNumber();
    }


    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public TimeLineInfo getTimeLineInfo() {
        return timeLineInfo;
    }


    public static abstract class Builder<E extends AbstractTimeLineInfo, B extends Builder<E, B>> extends Entity.Builder<E, B> {
        private TimeLineInfo timeLineInfo;

        protected Builder(TimeLineInfo timeLineInfo) {
            super(timeLineInfo.getId(), timeLineInfo.getNumber());
            this.timeLineInfo = timeLineInfo;
        }

        /**
         * Leaves the builder's record null, with the same consequence as the matching outer
         * constructor.
         */
        protected Builder(long id, String number) {
            super(id, number);
        }

        protected Builder(E source) {
            super(source.getId(), source.getNumber());
            this.timeLineInfo = source.getTimeLineInfo();

        }
    }
}

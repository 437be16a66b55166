/*
 * Package-level helpers that validate and sort version lists and pick versions by date, plus
 * factories for the holder variants. The variants are an empty singleton, a sorted multi-version
 * holder, and single-version holders with and without sequencing. Lists handed to MultiVersionBo
 * always come from sortTimeSeqVersions, so date lookups can rely on start-date order, a single
 * business object id and no gaps or overlaps between versions. Lookups that take no date, such as
 * getBoVersion, use today's date.
 */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

class TimeSeqSupport {
    private static final Log LOG = LogFactory.getLog(TimeSeqSupport.class);

    /**
     * Expects a non-empty list sorted by start date with contiguous windows, as
     * sortTimeSeqVersions returns; an empty list makes get(0) throw.
     */
    public static <T extends TimeSeqVersion> T sliceVersionByDate(List<T> timeSeqVersions, LocalDate inDate) {
        T first = timeSeqVersions.get(0);
        T last = timeSeqVersions.get(timeSeqVersions.size() - 1);
        // The same object at both ends means there is one element, so only that version's own
        // window is checked.
        if (first == last) {
            // 只有一个版本
            if (first.getTimeSeqInfo().isDuring(inDate)) {
                return first;
            }
            return null;
        }
        // 首个版本的生效日期大于指定日期 或者 最后版本的失效日期小于指定日期，表示没有合适的版本
        if (first.getTimeSeqInfo().getBsed().isAfter(inDate) || last.getTimeSeqInfo().getBlsed().compareTo(inDate) < 0) {
            return null;
        }
        // 按顺序查找第一个失效日期不早于指定日期的版本
        for (T timSeq : timeSeqVersions) {
            // Because the windows are contiguous, the first version that ends on or after inDate
            // also starts on or before it. Example: with windows day 1 to 90 and day 91 to 365 and
            // inDate day 120, the first window ends at 90, which is too early, and the second ends
            // at 365, so it is returned.
            if (timSeq.getTimeSeqInfo().getBlsed().compareTo(inDate) >= 0) {
                return timSeq;
            }
        }
        return null;
    }

    public static <T extends TimeSeqVersion> List<T> sliceVersionBetweenDate(List<T> timeSeqVersions, LocalDate fromDate, LocalDate toDate) {
        // Keeps every version whose window overlaps the closed range and preserves list order; a
        // fromDate after toDate throws from isDuring.
        return timeSeqVersions.stream().filter(timeSeqVersion -> timeSeqVersion.getTimeSeqInfo().isDuring(fromDate, toDate)).collect(Collectors.toList());
    }

    /**
     * Requires sequence info on the version and throws IllegalStateException otherwise; sorting
     * and the sequenced single factory both go through this check.
     */
    public static void checkTimeSeq(TimeSeqVersion timeSeq) {
        if (!timeSeq.hasTimeSeqInfo()) {
            throw new IllegalStateException("illegal time sequenced");
        }
    }

    public static <T extends TimeSeqVersion> List<T> sortTimeSeqVersions(Collection<T> timeSeqVersions) {

        // 常见 0 个或者 1 个时序版本
        if (timeSeqVersions.isEmpty()) {
            return Collections.emptyList();
        } else {
            for (T timeSeq : timeSeqVersions) {
                checkTimeSeq(timeSeq);
            }
            if (timeSeqVersions.size() == 1) {
                return Collections.singletonList(timeSeqVersions.iterator().next());
            } else {
                // Sorts a copy, so the caller's collection is left in its own order.
                List<T> sortedTimeSeqVersions = new ArrayList<>(timeSeqVersions);
                sortedTimeSeqVersions.sort(Comparator.comparing(timeSeqVersion -> timeSeqVersion.getTimeSeqInfo().getBsed()));
                Iterator<T> iterator = sortedTimeSeqVersions.iterator();
                TimeSeqInfo cur = iterator.next().getTimeSeqInfo();
                // Every later version is compared with the first version's bid, and the first
                // version's number is used in the error messages.
                long bid = cur.getBid();
                String number = cur.getNumber();
                for (; iterator.hasNext(); ) {
                    TimeSeqInfo next = iterator.next().getTimeSeqInfo();

                    if (bid != next.getBid()) {
                        LOG.error("TimeSeq has error,current bid:{} is not equals next bid:{},vid is:{},{},metaNumber is :{}",
                                cur.getBid(), next.getBid(), cur.getVid(), next.getVid(), cur.getMetaNumber());
                        throw new IllegalStateException(
                                ResManager.loadKDString("数据对象时序异常，元数据编码：“{0}”，数据编码“{1}”多个版本ID不一致。",
                                        "TimeSeqSupport_4",
                                        "wtc-wtbs-business",
                                        cur.getMetaNumber(), number));
                    }
                    // Each end date plus one day must equal the next start. An end on day 90
                    // followed by a start on day 91 passes, while a start on day 92 (a gap) or day
                    // 90 (an overlap) throws.
                    if (!cur.getBlsed().plusDays(1).isEqual(next.getBsed())) {
                        LOG.error("TimeSeq has error,number:{},current blsed:{},next bsed:{},vid is::{},{},metaNumber is :{} ",
                                number, cur.getBlsed(), next.getBsed(), cur.getVid(), next.getVid(), cur.getMetaNumber());
                        throw new IllegalStateException(
                                ResManager.loadKDString("数据对象时序异常，元数据编码：“{0}”，数据编码“{1}”多个版本之间日期存在不连续：“{2}”与“{3}”。",
                                        "TimeSeqSupport_3",
                                        "wtc-wtbs-business",
                                        cur.getMetaNumber(), number, cur.getBlsed(), next.getBsed()
                                        ));
                    }
                    cur = next;
                }
                // Multi-element results are unmodifiable, as are the empty and singleton lists
                // returned above.
                return Collections.unmodifiableList(sortedTimeSeqVersions);
            }
        }
    }

    /**
     * Validates before wrapping, so a sequenced single holder always has sequence info.
     */
    @SuppressWarnings("unchecked")
    static <T extends TimeSeqVersion> TimeSeqBo<T> ofTimeSeq(T obj) {
        checkTimeSeq(obj);
        return new SingleTimeSeqBo<>(obj);
    }

    /**
     * No check is made here: the version is wrapped as it is, and date lookups ignore its dates.
     */
    @SuppressWarnings("unchecked")
    static <T extends TimeSeqVersion> TimeSeqBo<T> ofNonTimeSeq(T obj) {
        return new SingleNonTimeSeqBo<>(obj);
    }

    @SuppressWarnings("unchecked")
    static <T extends TimeSeqVersion> TimeSeqBo<T> empty() {
        // Returns the shared empty holder; the cast is unchecked, and the holder contains no
        // elements of any type.
        return (TimeSeqBo<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    static <T extends TimeSeqVersion> TimeSeqBo<T> ofTimeSeqMulti(Collection<T> timeSeqVersions) {
        // An empty collection yields the shared empty holder, because MultiVersionBo always
        // reports non-empty; a single element still goes into a MultiVersionBo.
        if (timeSeqVersions.isEmpty()) {
            return empty();
        } else {
            List<T> sortedTimeSeqVersions = sortTimeSeqVersions(timeSeqVersions);
            return new MultiVersionBo<>(sortedTimeSeqVersions);
        }
    }


    private TimeSeqSupport() {
    }


    private static final TimeSeqBo EMPTY = new EmptyBo();

    private static class EmptyBo<T extends TimeSeqVersion> extends AbstractTimeSeqBo<T> implements Serializable {
        private static final long serialVersionUID = 4566247984490152471L;

        @Override
        public List<T> getVersions() {
            return Collections.emptyList();
        }

        @Override
        public long getBid() {
            return 0;
        }

        @Override
        public String getNumber() {
            return "";
        }

        @Override
        public T getBoVersion() {
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        /**
         * Equal to any holder that reports empty, with a constant hash to match.
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof TimeSeqBo) && ((TimeSeqBo<?>) obj).isEmpty();
        }

        @Override
        public int hashCode() {
            return 1;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public boolean isTimeSeq() {
            return false;
        }

        @Override
        public T getVersionByDate(LocalDate inDate) {
            return null;
        }

        @Override
        public List<T> getVersionsBetweenDate(LocalDate fromDate, LocalDate toDate) {
            return Collections.emptyList();
        }

        /**
         * Replaces a deserialized copy with the shared instance, so deserialization never yields a
         * second empty holder.
         */
        private Object readResolve() {
            return EMPTY;
        }
    }

    private static class MultiVersionBo<T extends TimeSeqVersion> extends AbstractTimeSeqBo<T> implements Serializable {
        private static final long serialVersionUID = 4566247984490152470L;

        /**
         * The sorted, validated list comes from sortTimeSeqVersions; bid and number are transient
         * caches that are rebuilt after deserialization.
         */
        final List<T> timeSeqVersions;
        transient long bid;
        transient String number;

        public MultiVersionBo(List<T> timeSeqVersions) {
            this.timeSeqVersions = timeSeqVersions;
        }

        @Override
        public long getBid() {
            // Zero marks the bid as not yet read, so a first version whose bid is zero is read
            // again on each call.
            if (this.bid == 0L) {
                this.bid = WTCCollectionIndexUtil.getEleFromList(timeSeqVersions, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(timeSeqVersions, 0).get().getBid() : 0L;
            }
            return this.bid;
        }

        @Override
        public String getNumber() {
            if (this.number == null) {
                this.number = WTCCollectionIndexUtil.getEleFromList(timeSeqVersions, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(timeSeqVersions, 0).get().getNumber() : "";
            }
            return this.number;
        }

        @Override
        public T getBoVersion() {
            // Looks up the version whose window holds today and returns null if today falls
            // outside every window.
            return TimeSeqSupport.sliceVersionByDate(timeSeqVersions, LocalDate.now());
        }

        @Override
        public List<T> getVersions() {
            return timeSeqVersions;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean isTimeSeq() {
            return true;
        }

    }

    private static class SingleTimeSeqBo<T extends TimeSeqVersion> extends AbstractTimeSeqBo<T> implements Serializable {
        private static final long serialVersionUID = 2834235825581144668L;
        final T obj;
        /**
         * Built lazily as a singleton list; the field is transient, so the list is recreated on
         * first use after deserialization.
         */
        transient List<T> singleObjList;

        public SingleTimeSeqBo(T obj) {
            this.obj = obj;
        }

        @Override
        public List<T> getVersions() {
            if (this.singleObjList == null) {
                this.singleObjList = Collections.singletonList(this.obj);
            }
            return this.singleObjList;
        }

        @Override
        public long getBid() {
            return obj.getBid();
        }

        @Override
        public String getNumber() {
            return obj.getNumber();
        }

        @Override
        public boolean isTimeSeq() {
            return true;
        }

        @Override
        public T getBoVersion() {
            return getVersion(LocalDate.now());
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public T getVersionByDate(LocalDate inDate) {
            return getVersion(inDate);
        }

        private T getVersion(LocalDate inDate) {
            if (obj.getTimeSeqInfo().isDuring(inDate)) {
                return obj;
            }
            return null;
        }

        /**
         * Returns the one-element list when the version's window overlaps the range, and an empty
         * list otherwise.
         */
        @Override
        public List<T> getVersionsBetweenDate(LocalDate fromDate, LocalDate toDate) {
            if (obj.getTimeSeqInfo().isDuring(fromDate, toDate)) {
                return getVersions();
            }
            return Collections.emptyList();
        }
    }

    /**
     * Holder for a version treated as unsequenced: every date lookup returns the wrapped version
     * regardless of its window, and isTimeSeq reports false.
     */
    private static class SingleNonTimeSeqBo<T extends TimeSeqVersion> extends SingleTimeSeqBo<T> {
        private static final long serialVersionUID = -7917851166109315809L;

        public SingleNonTimeSeqBo(T obj) {
            super(obj);
        }

        @Override
        public T getBoVersion() {
            return obj;
        }

        @Override
        public T getVersionByDate(LocalDate inDate) {
            return obj;
        }

        @Override
        public boolean isTimeSeq() {
            return false;
        }

        @Override
        public List<T> getVersionsBetweenDate(LocalDate fromDate, LocalDate toDate) {
            return this.getVersions();
        }
    }

}

/*
 * Models one attendance person as a list of files, each split into dated versions, and expands
 * them into one entry per day. The constructors sort files and versions by start date and wire
 * back-references from each version to its file and from each file to this subject. Iterating
 * builds eagerly, in file then version order, an AttSubjectEntry for every day that is not
 * excluded, from each version's start date to its end date. Each entry is linked to its neighbours
 * within the same version. Date lookups convert LocalDate values to Date in the zone that
 * getZoneId resolves.
 */
package kd.wtc.wtbs.business.subject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * description: 用于描述处理对象全景数据
 */
public class AttSubject implements Iterable<AttSubject.AttSubjectEntry> {

    private static final Log LOG = LogFactory.getLog(AttSubject.class);

    /**
     * Sole identity of the subject: equals and hashCode compare only this value.
     */
    private final long attPersonId;
    private final List<AttFileBo> attFileBos;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private ZoneId zoneId;

    /**
     * The list must be non-empty, or WTCAssert fails before anything is stored.
     */
    public AttSubject(long attPersonId, List<AttFileBo> attFileBos) {
        WTCAssert.isTrue(!WTCCollections.isEmpty(attFileBos), "attFileBos could not be null or empty");
        // Sorts the caller's list in place, so the caller also sees files in start-date order
        // afterwards.
        attFileBos.sort(Comparator.comparing(AttFileBo::getStartDate));
        for (AttFileBo attFileBo : attFileBos) {
            // The back-reference setters are private, so this loop is the only place where files
            // and versions learn their owners.
            attFileBo.setAttSubject(this);
            for (AttFileVersion attFileVersion : attFileBo.attFileVersions) {
                attFileVersion.setAttFileBo(attFileBo);
            }
        }
        this.attPersonId = attPersonId;
        this.attFileBos = attFileBos;
        // Start of the whole subject is the start of the earliest-starting file after the sort.
        this.startDate = WTCCollectionIndexUtil.getEleFromList(attFileBos, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(attFileBos, 0).get().startDate : null;
        // End of the whole subject is the end of the file that starts last. For example, with file
        // A on 1–31 Jan and file B on 10–20 Jan, the end is 20 Jan.
        this.endDate = attFileBos.get(attFileBos.size() - 1).endDate;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    /**
     * Scans files in start order and returns the id of the first one whose range contains the
     * date. WTCDateUtils.betweenDay makes the check after each date is converted to a Date in this
     * subject's zone.
     */
    public Long getAttFileBoId(LocalDate currentDate) {
        for (AttFileBo attFileBo : attFileBos) {
            LocalDate startDate = attFileBo.getStartDate();
            LocalDate endDate = attFileBo.getEndDate();
            if (WTCDateUtils.betweenDay(WTCDateUtils.toDate(currentDate, getZoneId()), WTCDateUtils.toDate(startDate, getZoneId()), WTCDateUtils.toDate(endDate, getZoneId()))) {
                return attFileBo.getAttFileBoid();
            }
        }
        // Zero signals that no file covers the date.
        return 0L;
    }


    public List<AttFileBo> getAttFileBos() {
        return WTCCollections.unmodifiableList(attFileBos);
    }


    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    /**
     * Resolves the system time zone from KDDateUtils on first use and caches it; a zone set with
     * setZoneId before that call takes precedence.
     */
    public ZoneId getZoneId() {
        if (null == zoneId) {
            zoneId = KDDateUtils.getSysTimeZone().toZoneId();
        }
        return zoneId;
    }

    public void setZoneId(ZoneId zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Every call rebuilds all day entries, so two iterations give distinct entry objects, and
     * files or versions changed in between are reflected.
     */
    @Override
    public Iterator<AttSubjectEntry> iterator() {
        return new AttSubjectIterator(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttSubject that = (AttSubject) o;
        return attPersonId == that.attPersonId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(attPersonId);
    }

    @Override
    public String toString() {
        return "AttSubject{" +
                "attPersonId=" + attPersonId +
                ", attFileBos=" + attFileBos +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }

    /**
     * One attendance file made of versions; its range runs from the first version's start to the
     * last version's end after sorting by start date.
     */
    public static class AttFileBo {
        private final long attFileBoid;
        private final LocalDate startDate;
        private final LocalDate endDate;
        private final List<AttFileVersion> attFileVersions;
        private final Date lockTo;
        private AttSubject attSubject;

        /**
         * The versions list must be non-empty; it is sorted in place, so the caller's list is
         * reordered too.
         */
        public AttFileBo(long attFileBoid, List<AttFileVersion> attFileVersions) {
            WTCAssert.isTrue(!WTCCollections.isEmpty(attFileVersions), "attFileVersions could not be null or empty");
            attFileVersions.sort(Comparator.comparing(AttFileVersion::getStartDate));
            this.attFileBoid = attFileBoid;
            this.startDate = WTCCollectionIndexUtil.getEleFromList(attFileVersions, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(attFileVersions, 0).get().startDate : null;
            this.endDate = attFileVersions.get(attFileVersions.size() - 1).endDate;
            this.attFileVersions = attFileVersions;
            // Lock date comes from the earliest-starting version only, and the other versions'
            // lock dates are not consulted.
            this.lockTo = WTCCollectionIndexUtil.getEleFromList(attFileVersions, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(attFileVersions, 0).get().lockTo : null;
        }

        public long getAttFileBoid() {
            return attFileBoid;
        }

        public LocalDate getStartDate() {
            return startDate;
        }

        public LocalDate getEndDate() {
            return endDate;
        }

        /**
         * Private, so only the AttSubject constructor sets the owner; a file never passed to an
         * AttSubject returns null from getAttSubject.
         */
        private void setAttSubject(AttSubject attSubject) {
            this.attSubject = attSubject;
        }

        public AttSubject getAttSubject() {
            return attSubject;
        }

        public List<AttFileVersion> getAttFileVersions() {
            return WTCCollections.unmodifiableList(attFileVersions);
        }

        public Date getLockTo() {
            return lockTo;
        }

        /**
         * Equality uses the id and the two derived dates; versions, lockTo and owner are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttFileBo attFileBo = (AttFileBo) o;
            return attFileBoid == attFileBo.attFileBoid && startDate.equals(attFileBo.startDate) && endDate.equals(attFileBo.endDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(attFileBoid, startDate, endDate);
        }

        @Override
        public String toString() {
            return "AttFileBo{" +
                    "attFileBoid=" + attFileBoid +
                    ", startDate=" + startDate +
                    ", endDate=" + endDate +
                    '}';
        }
    }

    /**
     * One dated version of a file with a permission flag and a lock date. Exclusion ranges and
     * employee details are set after construction through setters.
     */
    public static class AttFileVersion {
        private final long attFileVid;
        private final LocalDate startDate;
        private final LocalDate endDate;
        private final boolean hasPermission;
        private final Date lockTo;
        private AttFileBo attFileBo;

        // 排除不计算子人员
        private boolean excludeEnable = false;
        /**
         * Pairs of dates whose days isExclude may skip; the list is stored and returned as given,
         * without copying.
         */
        private List<Tuple<LocalDate, LocalDate>> excludeDateRangeList;

        // 离职重入场景
        private Long employeeId;
        private Date employeeFirstBsed;
        private Date employeeBsled;

        /**
         * Both dates are required, but their order is not checked; if endDate is before startDate,
         * the iterator still yields one entry, for startDate.
         */
        public AttFileVersion(long attFileVid, LocalDate startDate, LocalDate endDate, boolean hasPermission, Date lockTo) {
            WTCAssert.nonNull(startDate, "startDate");
            WTCAssert.nonNull(endDate, "endDate");
            this.attFileVid = attFileVid;
            this.startDate = startDate;
            this.endDate = endDate;
            this.lockTo = lockTo;
            this.hasPermission = hasPermission;
        }

        public long getAttFileVid() {
            return attFileVid;
        }

        public LocalDate getStartDate() {
            return startDate;
        }

        public LocalDate getEndDate() {
            return endDate;
        }

        public boolean isHasPermission() {
            return hasPermission;
        }

        private void setAttFileBo(AttFileBo attFileBo) {
            this.attFileBo = attFileBo;
        }

        public AttFileBo getAttFileBo() {
            return attFileBo;
        }

        public List<Tuple<LocalDate, LocalDate>> getExcludeDateRangeList() {
            return excludeDateRangeList;
        }

        public void setExcludeDateRangeList(List<Tuple<LocalDate, LocalDate>> excludeDateRangeList) {
            this.excludeDateRangeList = excludeDateRangeList;
            this.excludeEnable = excludeDateRangeList != null;
        }

        public Date getLockTo() {
            return lockTo;
        }

        public Long getEmployeeId() {
            return employeeId;
        }

        public void setEmployeeId(Long employeeId) {
            this.employeeId = employeeId;
        }

        public Date getEmployeeFirstBsed() {
            return employeeFirstBsed;
        }

        public void setEmployeeFirstBsed(Date employeeFirstBsed) {
            this.employeeFirstBsed = employeeFirstBsed;
        }

        public Date getEmployeeBsled() {
            return employeeBsled;
        }

        public void setEmployeeBsled(Date employeeBsled) {
            this.employeeBsled = employeeBsled;
        }

        /**
         * Returns false when exclusion is off or no ranges are set. Otherwise it returns true as
         * soon as any range contains the date according to WTCDateUtils.betweenDate.
         */
        public boolean isExclude(LocalDate currentDate) {
            if (!excludeEnable) {
                return false;
            }
            if (excludeDateRangeList == null) {
                return false;
            }
            for (Tuple<LocalDate, LocalDate> excludeDateRangeTuple : excludeDateRangeList) {
                if (WTCDateUtils.betweenDate(currentDate, excludeDateRangeTuple.getKey(), excludeDateRangeTuple.getValue())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Equality uses the id, the permission flag and the dates; exclusion ranges, lockTo, owner
         * and employee fields are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttFileVersion that = (AttFileVersion) o;
            return attFileVid == that.attFileVid &&
                    hasPermission == that.hasPermission &&
                    Objects.equals(startDate, that.startDate) &&
                    Objects.equals(endDate, that.endDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(attFileVid, startDate, endDate, hasPermission);
        }

        @Override
        public String toString() {
            return "AttFileVersion{" +
                    "attFileVid=" + attFileVid +
                    ", startDate=" + startDate +
                    ", endDate=" + endDate +
                    ", hasPermission=" + hasPermission +
                    '}';
        }
    }

    /**
     * One day of one version. It carries the person, file, version and date, plus links to the
     * neighbouring days of the same version.
     */
    public static class AttSubjectEntry {

        private final long attPersonId;
        private final AttFileBo attFileBo;
        private final AttFileVersion attFileVersion;
        private final LocalDate currentDate;
        /**
         * These two fields hold the whole subject's range, copied when the entry is built; the
         * file and version ranges come from the OfAttFileBo and OfAttFileVer getters.
         */
        private final LocalDate startDate;
        private final LocalDate endDate;

        /**
         * The links stay within one version: the first built day of each version has no previous
         * entry, and the last has no next entry.
         */
        private AttSubjectEntry preEntry;
        private AttSubjectEntry nextEntry;

        private AttSubjectEntry(AttSubject attSubject, AttFileBo attFileBo, AttFileVersion attFileVersion, LocalDate currentDate) {
            this.attPersonId = attSubject.attPersonId;
            this.attFileBo = attFileBo;
            this.attFileVersion = attFileVersion;
            this.currentDate = currentDate;
            this.startDate = attSubject.getStartDate();
            this.endDate = attSubject.getEndDate();
        }

        public long getAttPersonId() {
            return attPersonId;
        }

        public long getAttFileBoid() {
            return attFileBo.getAttFileBoid();
        }

        public LocalDate getStartDateOfAttFileBo() {
            return attFileBo.getStartDate();
        }

        public LocalDate getEndDateOfAttFileBo() {
            return attFileBo.getEndDate();
        }

        public long getAttFileVid() {
            return attFileVersion.getAttFileVid();
        }

        public LocalDate getStartDateOfAttFileVer() {
            return attFileVersion.getStartDate();
        }

        public LocalDate getEndDateOfAttFileVer() {
            return attFileVersion.getEndDate();
        }

        public boolean isHasPermissionOfAttFileVer() {
            return attFileVersion.isHasPermission();
        }

        public AttFileBo getAttFileBo() {
            return attFileBo;
        }

        public LocalDate getCurrentDate() {
            return currentDate;
        }

        public LocalDate getStartDate() {
            return startDate;
        }

        public LocalDate getEndDate() {
            return endDate;
        }

        public List<Tuple<LocalDate, LocalDate>> getExcludeDateRangeList() {
            return attFileVersion.getExcludeDateRangeList();
        }

        public AttFileVersion getAttFileVersion() {
            return attFileVersion;
        }

        /**
         * Unboxes the version's Long employeeId, so that id must have been set before this is
         * called, or a NullPointerException follows.
         */
        public long getCurrentEmployeeId() {
            return getAttFileVersion().getEmployeeId();
        }

        /**
         * Needs a previous entry whose version has an employee id; the first day of a version has
         * no previous entry.
         */
        public long getPreEmployeeId() {
            return getPreEntry().getAttFileVersion().getEmployeeId();
        }

        /**
         * Needs a next entry whose version has an employee id; the last day of a version has no
         * next entry.
         */
        public long getNextEmployeeId() {
            return getNextEntry().getAttFileVersion().getEmployeeId();
        }

        /**
         * True when this day's employee id differs from the previous day's, compared as primitive
         * longs.
         */
        public boolean isAccmtDemssionStart() {
            return getCurrentEmployeeId() != getPreEmployeeId();
        }

        /**
         * True when this day's employee id differs from the next day's; it has the same
         * preconditions as getNextEmployeeId.
         */
        public boolean isAccmtDemssionEnd() {
            return getCurrentEmployeeId() != getNextEmployeeId();
        }

        @Override
        public String toString() {
            return "AttSubjectEntry{" +
                    "attPersonId=" + attPersonId +
                    ", attFileBo=" + attFileBo +
                    ", attFileVersion=" + attFileVersion +
                    ", currentDate=" + currentDate +
                    ", startDate=" + startDate +
                    ", endDate=" + endDate +
                    '}';
        }

        public AttSubjectEntry getNextEntry() {
            return nextEntry;
        }

        private void setNextEntry(AttSubjectEntry nextEntry) {
            this.nextEntry = nextEntry;
        }

        public AttSubjectEntry getPreEntry() {
            return preEntry;
        }

        private void setPreEntry(AttSubjectEntry preEntry) {
            this.preEntry = preEntry;
        }
    }

    /**
     * Builds every entry up front in its constructor and then only delegates, so its memory grows
     * with the total number of days across all versions.
     */
    private static class AttSubjectIterator implements Iterator<AttSubject.AttSubjectEntry> {

        /**
         * Does not override remove, so Iterator's default remove throws
         * UnsupportedOperationException.
         */
        final Iterator<AttSubjectEntry> attSubjectEntryIterator;

        public AttSubjectIterator(AttSubject attSubject) {
            List<AttSubjectEntry> attSubjectEntries = new LinkedList<>();
            buildSubjectEntries(attSubject, attSubjectEntries);
            this.attSubjectEntryIterator = attSubjectEntries.iterator();
        }

        /**
         * For each version it walks day by day from the version's start date to its end date. For
         * example, with a version covering 1–3 Jan and 2 Jan excluded, it yields entries for 1 Jan
         * and 3 Jan, linked to each other.
         */
        private static void buildSubjectEntries(AttSubject attSubject, List<AttSubjectEntry> attSubjectEntries) {
            for (AttFileBo attFileBo : attSubject.attFileBos) {
                for (AttFileVersion attFileVersion : attFileBo.attFileVersions) {
                    LocalDate currentDate = attFileVersion.startDate;
                    // Reset for each version, so links never cross version or file boundaries.
                    AttSubjectEntry preAttSubjectEntry = null;
                    // A do-while, so the first day is handled before the end date is checked; this
                    // is why a reversed range still yields one entry.
                    do {
                        if (attFileVersion.isExclude(currentDate)) {
                            // The date must advance before continue, which jumps straight to the
                            // while condition; without this step the loop would never finish on an
                            // excluded day.
                            currentDate = currentDate.plusDays(1);
                            continue;
                        }
                        AttSubjectEntry attSubjectEntry = new AttSubjectEntry(attSubject, attFileBo, attFileVersion, currentDate);
                        // The backward link is set at creation, and the forward link on the
                        // previous entry is set just after, so both directions agree.
                        attSubjectEntry.setPreEntry(preAttSubjectEntry);
                        attSubjectEntries.add(attSubjectEntry);
                        currentDate = currentDate.plusDays(1);
                        if (preAttSubjectEntry != null) {
                            preAttSubjectEntry.setNextEntry(attSubjectEntry);
                        }
                        // Only kept days become the previous entry, so an excluded day leaves no
                        // gap in the chain.
                        preAttSubjectEntry = attSubjectEntry;
                    } while (!currentDate.isAfter(attFileVersion.endDate));
                }
            }
        }

        @Override
        public boolean hasNext() {
            return attSubjectEntryIterator.hasNext();
        }

        @Override
        public AttSubjectEntry next() {
			// Throws NoSuchElementException from the backing iterator once every entry has been
			// returned.
			return attSubjectEntryIterator.next();
        }
    }
}

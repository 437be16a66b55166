/*
 * Runs trip-bill archive checks at the current date, with the period placed relative to today so
 * the outcome does not depend on when the test runs. Each test saves trip bills of file 2000
 * through trip, builds a "submit" check param, and asks BillArchiveControlService for error
 * messages keyed by entry id. Split pieces come from VaTpArchiveControlCommonService. Change bills
 * point to an original through parent and entryparentid, and the tests expect only sealed days
 * beyond those of the original to be refused.
 */
package kd.wtc.wtbs.business.archctrl;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.business.archctrl.split.VaTpArchiveControlCommonService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.TpBillEntityProp;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;

/**
 * Trip bills checked against a period entry sealed at its deadline and the open entry after it, and
 * cut at the first open day, as the trip operations and forms do.
 */
class BillArchiveControlServiceTest extends HostTest {

    /** The checks run at the current time: the period entry that ended 31 days ago was sealed 25 days ago. */
    @BeforeEach
    void sealTheEntryBeforeTheLastMonth() {
        // The sealed entry runs from 60 days ago to 31 days ago, with a deadline at midnight 25
        // days ago, which has already passed. The open entry runs from 30 days ago to 30 days
        // ahead. The controlled kind is acbubill.
        ArchiveControlServiceImplTest.sealPeriod("acbubill", day(-60), day(-30), day(30), day(-25) + "T00:00");
        save("bos_devportal_bizapp", "id", "1WTP", "number", "wtp");
    }

    @AfterEach
    void closeGrayscale() {
        // Clears the project switch that sealPeriod turned on.
        WTCAppContextHelper.setProjectParam(WTCGrayscaleUtils.ARCH_CTRL, null);
    }

    @Test
    void theTripInTheSealedPeriodIsRefusedAndCutWhileTheOtherPasses() {
        // The first trip spans days -32 to -29 and crosses the boundary between -31 and -30. The
        // second lies wholly in the open entry.
        DynamicObject sealed = trip("TP-1", day(-32), day(-29), null);
        DynamicObject open = trip("TP-2", day(-10), day(-9), null);
        TpBillEntityProp tripProps = new TpBillEntityProp();
        BillArchiveControlCheckParam submit = new BillArchiveControlCheckParam(Arrays.asList(sealed, open), tripProps, "submit");
        submit.setOpName("submit");

        // Errors are keyed by entry id. Only the sealed trip is expected here, with one message
        // that names its first day.
        Map<Long, List<String>> errors = BillArchiveControlService.newInstance(submit, null).validateBillsArchCtrl();
        List<ArchiveControlSplitData> sealedPieces = VaTpArchiveControlCommonService.getInstance().getSplitDataListFormBill(sealed, -1, tripProps);
        List<ArchiveControlSplitData> openPieces = VaTpArchiveControlCommonService.getInstance().getSplitDataListFormBill(open, -1, tripProps);

        assertEquals(Collections.singleton(entryId(sealed)), errors.keySet());
        assertEquals(1, errors.get(entryId(sealed)).size());
        assertTrue(errors.get(entryId(sealed)).get(0).contains(day(-32)));
        // The sealed trip is cut at the first open day: -32..-31 is flagged sealed and -30..-29 is
        // not.
        assertEquals(Arrays.asList(day(-32) + ".." + day(-31) + " sealed", day(-30) + ".." + day(-29)), pieces(sealedPieces));
        assertEquals(Collections.singletonList(day(-10) + ".." + day(-9)), pieces(openPieces));
        // as change bills, edited in the form: the same entry is reported for the bill
        sealed.set("ischange", Boolean.TRUE);
        // Neither bill has a parent, so nothing is taken away. checkAllEntryStorage returns its
        // keys by bill id (id(sealed)), not by entry id.
        open.set("ischange", Boolean.TRUE);
        assertEquals(Collections.singleton(id(sealed)), VaTpArchiveControlCommonService.getInstance()
                .checkAllEntryStorage(submit, -1).keySet());
    }

    /** A change bill is refused only for the sealed days it adds to those of its original. */
    @Test
    void aChangeKeepingTheSealedDaysOfItsOriginalPassesAndOneAddingASealedDayIsRefused() {
        // Both changes keep the original's sealed days -32 and -31. "later" adds only day -28,
        // which is open. "earlier" adds day -33, which is sealed.
        DynamicObject original = trip("TP-1", day(-32), day(-29), null);
        DynamicObject later = trip("TP-1-1", day(-32), day(-28), original);
        DynamicObject earlier = trip("TP-1-2", day(-33), day(-29), original);
        BillArchiveControlCheckParam submit = new BillArchiveControlCheckParam(Arrays.asList(later, earlier), new TpBillEntityProp(), "submit");
        submit.setOpName("submit");

        Map<Long, List<String>> errors = BillArchiveControlService.newInstance(submit, null).validateBillsArchCtrl();

        // Only "earlier" is refused. Its message names -33 but not -32, because -32 already
        // belongs to the original.
        assertEquals(Collections.singleton(entryId(earlier)), errors.keySet());
        assertEquals(1, errors.get(entryId(earlier)).size());
        assertTrue(errors.get(entryId(earlier)).get(0).contains(day(-33)));
        assertFalse(errors.get(entryId(earlier)).get(0).contains(day(-32)));
    }

    /** A change ending in the afternoon of the sealed day whose morning ends its original adds that afternoon. */
    @Test
    void aChangeAddingTheSealedAfternoonOfItsOriginalsLastDayIsRefused() {
        DynamicObject original = halfDays(trip("TP-1", day(-32), day(-31), null), "0");
        DynamicObject change = halfDays(trip("TP-1-1", day(-32), day(-31), original), "1");
        BillArchiveControlCheckParam submit = new BillArchiveControlCheckParam(Collections.singletonList(change), new TpBillEntityProp(), "submit");
        submit.setOpName("submit");

        Map<Long, List<String>> errors = BillArchiveControlService.newInstance(submit, null).validateBillsArchCtrl();

        // getOrDefault turns a missing key into a size of 0, so a change that passes fails the
        // size check rather than throwing.
        assertEquals(1, errors.getOrDefault(entryId(change), Collections.emptyList()).size());
        assertTrue(errors.get(entryId(change)).get(0).contains(day(-31)));
    }

    private static List<String> pieces(List<ArchiveControlSplitData> pieces) {
        // Writes each piece as ISO dates, with " sealed" appended for stored pieces.
        return pieces.stream().map(piece -> WTCDateUtils.toLocalDate(piece.getStartDate()) + ".."
                + WTCDateUtils.toLocalDate(piece.getEndDate()) + (piece.isStorage() ? " sealed" : "")).collect(Collectors.toList());
    }

    /**
     * Each trip bill here has a single entry, so its first entry's id is the key used in the error
     * maps.
     */
    private static long entryId(DynamicObject bill) {
        return bill.getDynamicObjectCollection("entryentity").get(0).getLong("id");
    }

    /**
     * Gives today plus the offset as yyyy-MM-dd, the text the error messages are searched for.
     */
    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /** The bill's entry starting in the morning and ending with the given half day. */
    private static DynamicObject halfDays(DynamicObject bill, String endMethod) {
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
        entry.set("startmethod", "0");
        entry.set("endmethod", endMethod);
        // Saves again after the edit, so the stored bill carries the new methods that the checks
        // read.
        new HRBaseServiceHelper("wtam_busitripbill").saveOne(bill);
        return bill;
    }

    /** A saved trip bill of file 2000 with one whole-day entry; a change of the original when one is given. */
    private static DynamicObject trip(String billNo, String start, String end, DynamicObject original) {
        // An original gets parent 0 and ischange false. A change gets its original's id and
        // ischange true. File 2000 is one of the files that sealPeriod gives the period.
        DynamicObject bill = row("wtam_busitripbill", "billno", billNo, "attfile", 2000L,
                "parent", original == null ? 0L : id(original), "ischange", original != null);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("startdate", date(start));
        // Method "2" at both ends marks a whole-day entry, as the doc comment says.
        entry.set("startmethod", "2");
        entry.set("enddate", date(end));
        entry.set("endmethod", "2");
        entry.set("busitriptype", 900L);
        // Links the entry to its original's entry, in the same way parent links the bill.
        entry.set("entryparentid", original == null ? 0L : entryId(original));
        new HRBaseServiceHelper("wtam_busitripbill").saveOne(bill);
        return bill;
    }
}

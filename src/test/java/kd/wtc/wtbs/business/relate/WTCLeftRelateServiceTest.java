/*
 * Drives the left-hand list of related schedule pages on an attendance file form, using a
 * recording view that keeps metadata updates, shown forms, page cache and visibility. The test
 * works through the pages in order: it lists the pages the user may open, builds the left panel,
 * restyles the panel for a selected page, opens pages in the main container, and toggles the
 * second panel.
 */
package kd.wtc.wtbs.business.relate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.list.ListShowParameter;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.cache.relate.WTCAppCache;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import stubs.platform.Permissions;
import stubs.platform.RecordingFormView;

/** The related schedule pages of an attendance file, on the recording form view. */
class WTCLeftRelateServiceTest extends HostTest {

    /**
     * Page numbers come from the enum, so the expected lists track its configured values.
     */
    private static final String WS = AttFileScheduleConfig.WS.getPageNumber();
    private static final String PERIOD = AttFileScheduleConfig.PERIOD.getPageNumber();
    private static final String QF = AttFileScheduleConfig.QF.getPageNumber();

    /**
     * Rebuilt for each test by `fileForm`, so recorded updates and shown forms start out empty.
     */
    private RecordingFormView view;

    @BeforeEach
    void fileForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attfiledetail");
        parameter.setAppId("wtp");
        parameter.setCustomParam("is_show_top_common_search", "TRUE");
        // `fileBoId` is expected to be passed on to every list page opened in the container.
        parameter.setCustomParam("fileBoId", 42L);
        view = new RecordingFormView(parameter, null);
        // User 1 is granted view on all three pages, so QF can only be left out because of its
        // grayscale switch.
        Permissions.grantView(1L, "wtp", WS);
        Permissions.grantView(1L, "wtp", PERIOD);
        Permissions.grantView(1L, "wtp", QF);
    }

    @Test
    void buildsSelectsAndOpensTheRelatedPages() {
        assertTrue(WTCLeftRelateService.isShowTopCommonSearch(view));
        // only pages the user may view, and QF only while its grayscale switch is on
        assertEquals(Arrays.asList(WS, PERIOD), pageNumbers());
        // The switch is cleared in `finally` so later steps, and other tests, see QF hidden even
        // if the assertion fails.
        WTCAppContextHelper.setProjectParam(WTCGrayscaleUtils.QT_FORMULA, "true");
        try {
            assertEquals(Arrays.asList(WS, PERIOD, QF), pageNumbers());
        } finally {
            WTCAppContextHelper.setProjectParam(WTCGrayscaleUtils.QT_FORMULA, null);
        }

        LoadCustomControlMetasArgs args = new LoadCustomControlMetasArgs(view.getFormShowParameter());
        // The switch is off again here, so only the WS and PERIOD panels are built. Each panel key
        // is the page number plus `panel`.
        WTCLeftRelateService.buildLeft(args);
        Map<String, Object> panel = args.getItems().get(0);
        assertEquals("flexpanelrelateinfo", panel.get("id"));
        assertEquals(Arrays.asList(WS + "panel", PERIOD + "panel"), keys(panel.get("items")));
        // Building the panel also stores the first page, WS, as the page shown at present in the
        // app cache.
        assertEquals(WS, WTCAppCache.get("currShowPageNumber").get("currShowPageNumber", String.class));

        // Selecting PERIOD while WS carries a `dot` marker updates four controls in order: WS and
        // its panel are reset to white with a `pageIcon` item added, then PERIOD gets the theme
        // font colour and its panel the theme colour at weight 10.
        WTCLeftRelateService.setSelectRelatePageLabelStyle(view, PERIOD, Collections.singletonMap(WS, "dot"));
        assertEquals(Arrays.asList(WS, WS + "panel", PERIOD, PERIOD + "panel"), view.getMetadataUpdates());
        assertEquals("#ffffff", view.getControlMetadata(WS + "panel").get("bc"));
        assertEquals(Arrays.asList(WS, "pageIcon" + WS), keys(view.getControlMetadata(WS + "panel").get("items")));
        assertEquals("themeColor", view.getControlMetadata(PERIOD).get("fc"));
        assertEquals("themeColor|10", view.getControlMetadata(PERIOD + "panel").get("bc"));

        // The page opens as an `hr_list` in `mainpagepanel`. Its page id is cached under
        // `SUB_PAGE_` plus the page number, and the page is recorded as the current related page.
        WTCLeftRelateService.showRelatedPageInContainer(view, PERIOD, false);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("hr_list", list.getFormId());
        assertEquals(PERIOD, list.getBillFormId());
        assertEquals(ShowType.InContainer, list.getOpenStyle().getShowType());
        assertEquals("mainpagepanel", list.getOpenStyle().getTargetKey());
        assertEquals(42L, (Long) list.getCustomParam("fileBoId"));
        assertEquals(list.getPageId(), view.getPageCache().get("SUB_PAGE_" + PERIOD));
        assertEquals(PERIOD, view.getFormShowParameter().getCustomParam("currentRelatePage"));

        // an empty page id stands for the WS page, which the user may view
        WTCLeftRelateService.showRelatedPageInContainer(view, "", false);
        ListShowParameter ws = (ListShowParameter) view.getShownForms().get(1);
        assertEquals(WS, ws.getBillFormId());
        // The cache key is built from the id exactly as passed, so a blank id is stored under
        // `SUB_PAGE_` and not under the WS number.
        assertEquals(ws.getPageId(), view.getPageCache().get("SUB_PAGE_"));
        // a page the user may not view opens nothing
        WTCLeftRelateService.showRelatedPageInContainer(view, AttFileScheduleConfig.VP.getPageNumber(), false);
        assertEquals(2, view.getShownForms().size());

        WTCLeftRelateService.hidePartTwoPanel(view);
        // Showing part two also hides the down arrow; a control the service never touches keeps no
        // recorded visibility, so it reads null.
        assertFalse(view.getVisible("flexpanelparttwo"));
        WTCLeftRelateService.showPartTwoPanel(view);
        assertTrue(view.getVisible("flexpanelparttwo"));
        assertFalse(view.getVisible("flexpaneldownarrow"));
        assertNull(view.getVisible("other"));
    }

    /**
     * Reduces the related-page info for app `wtp` to its page numbers, in order.
     */
    private static List<String> pageNumbers() {
        return WTCLeftRelateService.getRelatePageInfoList("wtp").stream().map(p -> p.getPageNumber())
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> keys(Object items) {
        return ((List<Map<String, Object>>) items).stream().map(item -> item.get("key")).collect(Collectors.toList());
    }
}

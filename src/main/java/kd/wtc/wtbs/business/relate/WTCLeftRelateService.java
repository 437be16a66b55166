/*
 * Builds a left-hand navigation of related schedule pages for a form, restyles it when a page is
 * picked, and opens the picked page as a list inside a container panel. The visible pages always
 * come from getRelatePageInfoList, which filters the schedule enum by a grayscale switch and the
 * current user's view permission. Every method that needs pages calls it again, so the labels and
 * lookups reflect permissions at the moment of the call. buildLeft runs while custom control
 * metadata loads and emits one row panel per page. Later, setSelectRelatePageLabelStyle repaints
 * the rows and showRelatedPageInContainer opens the page. Row panels are keyed by page number plus
 * "panel" and labels by page number, so the keys built at load time must match those used when
 * repainting.
 */
package kd.wtc.wtbs.business.relate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.cache.relate.WTCAppCache;
import kd.wtc.wtbs.common.cache.relate.WTCPageCache;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.relate.RelatePageInfo;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class WTCLeftRelateService {

    private static final Log LOG = LogFactory.getLog(WTCLeftRelateService.class);

    /**
     * The parameter's text is parsed, so only a value reading "true" in any case gives true; a
     * missing parameter gives false.
     */
    public static boolean isShowTopCommonSearch(IFormView view) {
        Object isShowSearchObj = view.getFormShowParameter().getCustomParams().get("is_show_top_common_search");
        return isShowSearchObj != null && Boolean.parseBoolean(isShowSearchObj.toString());
    }

    /**
     * The app id the form is checked against for rights serves as the app number in every
     * permission lookup.
     */
    public static void buildLeft(LoadCustomControlMetasArgs args) {
        FormShowParameter showParameter = (FormShowParameter) args.getSource();
        String appNumber = showParameter.getCheckRightAppId();
        LOG.info("createRelatePageInfoPanelAp1,appNumber={}", appNumber);
        FlexPanelAp headPanelAp = createRelatePageInfoPanelAp(appNumber);

        Map<String, Object> mapHead = Maps.newHashMapWithExpectedSize(16);
        // Only the rendered "items" of the built panel are sent, under the id flexpanelrelateinfo,
        // so the page rows fill the existing panel with that id rather than adding a new
        // container.
        mapHead.put("id", "flexpanelrelateinfo");
        mapHead.put("items", headPanelAp.createControl().get("items"));
        args.getItems().add(mapHead);
    }

    /**
     * Runs in two passes: every page other than labelNumber is redrawn plain, then the matching
     * page is redrawn selected. labelNumber must not be null, because clearNotSelected calls
     * equals on it. With an empty labelNumber, every page is drawn plain first and then the WS
     * page is selected, since getRelatePageInfo falls back to it. An unknown number leaves every
     * row plain.
     */
    public static void setSelectRelatePageLabelStyle(IFormView view, String labelNumber, Map<String, String> pageIconMap) {
        String appNumber = view.getFormShowParameter().getCheckRightAppId();
        clearNotSelected(view, labelNumber, pageIconMap, appNumber);

        RelatePageInfo relatePageInfo = getRelatePageInfo(appNumber, labelNumber);
        if (relatePageInfo == null) {
            return;
        }
        // 选中
        LabelAp selectLabelAp = assembleSelectRelatePageLabelAp(relatePageInfo);
        view.updateControlMetadata(selectLabelAp.getKey(), selectLabelAp.createControl());

        FlexPanelAp selectFlexPanelAp = assembleSelectRelatePanelAp(relatePageInfo.getPageNumber() + "panel");
        selectFlexPanelAp.getItems().add(selectLabelAp);
        // An icon is added only when the map has an entry for this page number; that entry becomes
        // the image key.
        if (pageIconMap != null && !pageIconMap.isEmpty() && pageIconMap.containsKey(
                relatePageInfo.getPageNumber())) {
            ImageAp pageIconAp = assembleImageAp(relatePageInfo.getPageNumber(), pageIconMap);
            selectFlexPanelAp.getItems().add(pageIconAp);
        }
        view.updateControlMetadata(selectFlexPanelAp.getKey(), selectFlexPanelAp.createControl());
    }

    /**
     * Redraws every visible page except labelNumber with the plain label, its icon when mapped,
     * and a white row.
     */
    private static void clearNotSelected(IFormView view, String labelNumber, Map<String, String> pageIconMap,
            String appNumber) {
        // 未选中
        List<RelatePageInfo> pageInfoList = getRelatePageInfoList(appNumber);
        for (RelatePageInfo pageInfo : pageInfoList) {
            if (!labelNumber.equals(pageInfo.getPageNumber())) {
                LabelAp relateLabelPanelAp = assembleRelatePageLabelAp(pageInfo);
                view.updateControlMetadata(relateLabelPanelAp.getKey(), relateLabelPanelAp.createControl());

                FlexPanelAp relatePanelAp = assembleRelatePanelAp(pageInfo.getPageNumber() + "panel");
                relatePanelAp.getItems().add(relateLabelPanelAp);
                if (pageIconMap != null && !pageIconMap.isEmpty() && pageIconMap.containsKey(pageInfo.getPageNumber())) {
                    ImageAp pageIconAp = assembleImageAp(pageInfo.getPageNumber(), pageIconMap);
                    relatePanelAp.getItems().add(pageIconAp);
                }
                // An explicit white background resets a row that earlier carried the selected
                // theme tint, because the plain panel sets no colour of its own.
                relatePanelAp.setBackColor("#ffffff");
                view.updateControlMetadata(relatePanelAp.getKey(), relatePanelAp.createControl());
            }
        }
    }

    /**
     * Does nothing when pageId is not among the pages the user can see; an empty pageId resolves
     * to the WS page.
     */
    public static void showRelatedPageInContainer(IFormView view, String pageId, boolean isShowTopCommonSearch) {
        String originalRelatedPageId = pageId;
        String appNumber = view.getFormShowParameter().getCheckRightAppId();
        RelatePageInfo relatePageInfo = getRelatePageInfo(appNumber, pageId);
        String panelKey = "mainpagepanel";
        if (relatePageInfo == null) {
            return;
        }
        pageId = relatePageInfo.getPageNumber();
        //增加权限校验
        long userId = RequestContext.get().getCurrUserId();
        boolean hasViewPermission = PermissionServiceHelper.hasViewPermission(userId, appNumber, pageId);
        if (!hasViewPermission) {
            //没有权限则显示提示页
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey(panelKey);
            formShowParameter.setFormId("wtp_filenoperminfo");
            formShowParameter.setCustomParam("tipslabelap", relatePageInfo.getPageName());
            view.showForm(formShowParameter);
            return;
        }
        //记录当前展示的页签
        view.getFormShowParameter().setCustomParam("currentRelatePage", relatePageInfo.getPageNumber());
        ListShowParameter formShowParameter = WTCLeftRelateService.getShowParameter(view, panelKey, pageId);
        WTCPageCache pageCache = new WTCPageCache(view);
        // Keyed by the pageId the caller passed, for example "SUB_PAGE_" plus the page number. It
        // maps to the page id of the opened list view, so later code can locate that child view in
        // the page cache.
        pageCache.put("SUB_PAGE_" + originalRelatedPageId, formShowParameter.getPageId());
    }


    /**
     * Opens the page as a list through the generic hr_list form, with pageId as the bill form,
     * inside panelKey. It returns the parameter so the caller can read the page id assigned to the
     * shown list.
     */
    private static ListShowParameter getShowParameter(IFormView view, String panelKey,
            String pageId) {
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(panelKey);
        formShowParameter.setFormId("hr_list");
        formShowParameter.setBillFormId(pageId);
        formShowParameter.setCustomParam("type",  "list");
        // 把原form的参数，透传下去给列表
        formShowParameter.setCustomParams(view.getFormShowParameter().getCustomParams());
        view.showForm(formShowParameter);
        return formShowParameter;
    }

    /**
     * Wraps all page rows in one outer panel keyed relatePageflexpanellistap.
     */
    private static FlexPanelAp createRelatePageInfoPanelAp(String appNumber) {
        LOG.info("createRelatePageInfoPanelAp2,appNumber={}", appNumber);
        FlexPanelAp relatePanelAp = assembleRelatePanelAp("relatePageflexpanellistap");
        List<RelatePageInfo> pageInfoList = getRelatePageInfoList(appNumber);
        // The first visible page is recorded in an app-level cache as the current page; when the
        // user sees no pages, nothing is written.
        if (CollectionUtils.isNotEmpty(pageInfoList)) {
            String currShowPageNumber = pageInfoList.get(0).getPageNumber();
            WTCAppCache.get("currShowPageNumber").put("currShowPageNumber",currShowPageNumber);
        }
        addAllPageLabelForRelatePanel(relatePanelAp, pageInfoList);
        LOG.info("createRelatePageInfoPanelAp,appNumber={},pageInfoList={}", appNumber, pageInfoList);
        return relatePanelAp;
    }

    /**
     * Adds one row per page, keyed page number plus "panel", holding the plain label. Rows get no
     * icons and no selected style at load time; those come only from
     * setSelectRelatePageLabelStyle.
     */
    private static void addAllPageLabelForRelatePanel(FlexPanelAp relatePanelAp, List<RelatePageInfo> pageInfoList) {
        for (RelatePageInfo relatePageInfo : pageInfoList) {
            LabelAp lblRelatePageAp = assembleRelatePageLabelAp(relatePageInfo);
            FlexPanelAp relateLabelPanelAp = assembleRelatePanelAp(relatePageInfo.getPageNumber() + "panel");
            relateLabelPanelAp.getItems().add(lblRelatePageAp);
            relatePanelAp.getItems().add(relateLabelPanelAp);
        }
    }

    /**
     * Builds a 5px round, clickable icon keyed "pageIcon" plus the page number. Callers check
     * containsKey first, so imageKey is the mapped value.
     */
    private static ImageAp assembleImageAp(String number, Map<String, String> pageIconMap) {
        String imageKey = pageIconMap.get(number);
        ImageAp pageIconAp = new ImageAp();
        pageIconAp.setKey("pageIcon" + number);
        pageIconAp.setImgHeight("5px");
        pageIconAp.setImgWidth("5px");
        pageIconAp.setGrow(0);
        pageIconAp.setShrink(1);
        pageIconAp.setRadius("30px");
        pageIconAp.setImageKey(imageKey);
        Margin margin = new Margin();
        margin.setTop("10px");
        Style style = new Style();
        style.setMargin(margin);
        pageIconAp.setStyle(style);
        pageIconAp.setClickable(true);
        return pageIconAp;
    }

    /**
     * Base row: a wrapping horizontal flex panel, 34px high and full width, with an empty border
     * style. The log line fires for every row built, including each repaint.
     */
    private static FlexPanelAp assembleRelatePanelAp(String relatePanelName) {
        LOG.info("createRelatePageInfoPanelAp3,relatePanelName = {}", relatePanelName);
        FlexPanelAp relatePanelAp = new FlexPanelAp();
        relatePanelAp.setKey(relatePanelName);
        relatePanelAp.setWrap(true);
        relatePanelAp.setDirection("row");
        relatePanelAp.setAlignItems("flex-start");
        relatePanelAp.setJustifyContent("flex-start");
        relatePanelAp.setHeight(new LocaleString("34px"));
        relatePanelAp.setWidth(new LocaleString("100%"));
        Style style = new Style();
        Border border = new Border();
        style.setBorder(border);
        relatePanelAp.setStyle(style);
        return relatePanelAp;
    }

    /**
     * Starts from the base row and replaces its style with a 2px theme-coloured left border. It
     * also sets a light theme tint background to mark the selection.
     */
    private static FlexPanelAp assembleSelectRelatePanelAp(String relatePanelName) {
        FlexPanelAp relatePanelAp = assembleRelatePanelAp(relatePanelName);
        Style style = new Style();
        Border border = new Border();
        String borderStyle = "2px_solid_themeColor";
        border.setLeft(borderStyle);
        style.setBorder(border);
        relatePanelAp.setStyle(style);
        relatePanelAp.setBackColor("themeColor|10");
        return relatePanelAp;
    }

    /**
     * Plain label: dark text, 20px left padding and 10px top margin.
     */
    private static LabelAp assembleRelatePageLabelAp(RelatePageInfo relatePageInfo) {
        LabelAp lblRelatePageAp = assembleBaseLabelAp(relatePageInfo);
        lblRelatePageAp.setForeColor("#333333");
        Style style = new Style();
        Border border = new Border();
        style.setBorder(border);
        Padding padding = new Padding();
        padding.setLeft("20px");
        style.setPadding(padding);
        Margin margin = new Margin();
        margin.setTop("10px");
        style.setMargin(margin);
        lblRelatePageAp.setStyle(style);
        return lblRelatePageAp;
    }

    /**
     * Selected label: theme-coloured text, 16px left padding and 8px top margin. Its fixed 230px
     * width overrides the base label's 100%.
     */
    private static LabelAp assembleSelectRelatePageLabelAp(RelatePageInfo relatePageInfo) {
        LabelAp lblRelatePageAp = assembleBaseLabelAp(relatePageInfo);
        lblRelatePageAp.setForeColor("themeColor");
        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("16px");
        style.setPadding(padding);
        Margin margin = new Margin();
        margin.setTop("8px");
        style.setMargin(margin);
        lblRelatePageAp.setStyle(style);
        lblRelatePageAp.setWidth(new LocaleString("230px"));
        return lblRelatePageAp;
    }

    /**
     * The id and key both equal the page number, which is the key updateControlMetadata targets
     * when the label is repainted. The label is clickable.
     */
    private static LabelAp assembleBaseLabelAp(RelatePageInfo relatePageInfo) {
        LabelAp lblRelatePageAp = new LabelAp();
        lblRelatePageAp.setId(relatePageInfo.getPageNumber());
        lblRelatePageAp.setKey(relatePageInfo.getPageNumber());
        lblRelatePageAp.setName(new LocaleString(relatePageInfo.getPageName()));
        lblRelatePageAp.setFontSize(14);
        lblRelatePageAp.setWidth(new LocaleString("100%"));
        lblRelatePageAp.setClickable(true);
        return lblRelatePageAp;
    }

    /**
     * The part-two panel and the down-arrow panel are always toggled opposite each other.
     */
    public static void showPartTwoPanel(IFormView view) {
        view.setVisible(Boolean.TRUE, new String[]{"flexpanelparttwo"});
        view.setVisible(Boolean.FALSE, new String[]{"flexpaneldownarrow"});
    }

    public static void hidePartTwoPanel(IFormView view) {
        view.setVisible(Boolean.FALSE, new String[]{"flexpanelparttwo"});
        view.setVisible(Boolean.TRUE, new String[]{"flexpaneldownarrow"});
    }

    /**
     * Keeps the order of getScheduleList(null) and checks view permission one page at a time, so
     * the result may be empty. Each call repeats one permission query per schedule.
     */
    public static List<RelatePageInfo> getRelatePageInfoList(String appNumber) {
        List<RelatePageInfo> list = new ArrayList<>(16);
        long currUserId = RequestContext.get().getCurrUserId();
        List<AttFileScheduleConfig> scheduleList = AttFileScheduleConfig.getScheduleList(null);
        boolean qtFormulaOpen = WTCGrayscaleUtils.isQTFormulaOpen();
        for (AttFileScheduleConfig scheduleEnum : scheduleList) {
            // 灰度未开启时跳过QF页签
            if (AttFileScheduleConfig.QF.getKey().equalsIgnoreCase(scheduleEnum.getKey()) && !qtFormulaOpen) {
                continue;
            }
            if (PermissionServiceHelper.hasViewPermission(currUserId, appNumber, scheduleEnum.getPageNumber())) {
                list.add(new RelatePageInfo(scheduleEnum.getPageNumber(), scheduleEnum.getScheduleName()));
            }
        }
        return list;
    }


    /**
     * A null or empty pageId falls back to the WS page number. Returns null when the page is
     * unknown or hidden by grayscale or permission. For example, pageId "" resolves to WS, and a
     * user without WS view permission gets null.
     */
    private static RelatePageInfo getRelatePageInfo(String appNumber, String pageId) {
        String finalPageId = StringUtils.isEmpty(pageId) ? AttFileScheduleConfig.WS.getPageNumber() : pageId;
        List<RelatePageInfo> pageList = getRelatePageInfoList(appNumber);
        return pageList.stream().filter(item -> finalPageId.equals(item.getPageNumber()))
                .findAny().orElse(null);

    }

}

/*
 * The summary panel at the top of a history-model page: for a new record it shows the add caption;
 * for a stored one the record's name with, unless hidden, its audit-status label, and for an
 * audited record also the version's effective range.
 */
package kd.wtc.wtbs.business.web;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.common.enums.SummaryLabelType;
import kd.wtc.wtbs.common.enums.WTCBaseLocalString;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class SummaryServiceHelper {

    /** Panel of a new record's summary. */
    public static final String ADD_SUMMARY_PANEL = "addsummarypanel";
    /** Panel of a stored record's summary. */
    public static final String VIEW_SUMMARY_PANEL = "viewsummarypanel";
    /** Label with the summary's title. */
    public static final String TITLE_LABEL = "summarytitle";
    /** Label with the record's audit status. */
    public static final String STATUS_LABEL = "summarystatus";
    /** Label with the version's effective range. */
    public static final String RANGE_LABEL = "summaryrange";

    private SummaryServiceHelper() {
    }

    /** A new record: the add panel, titled "add new" and the entity's name. */
    public static void showAddSummary(IFormView view, String entityDisplayName) {
        view.setVisible(Boolean.TRUE, ADD_SUMMARY_PANEL);
        view.setVisible(Boolean.FALSE, VIEW_SUMMARY_PANEL);
        setTitle(view, WTCBaseLocalString.ADDNEW.getName() + entityDisplayName);
    }

    /** A stored record: the view panel, titled with its name, and its status unless hidden. */
    public static void showViewSummary(IFormView view, SummaryLabelType labelType) {
        view.setVisible(Boolean.FALSE, ADD_SUMMARY_PANEL);
        view.setVisible(Boolean.TRUE, VIEW_SUMMARY_PANEL);
        DynamicObject data = view.getModel().getDataEntity();
        setTitle(view, data.getString("name"));
        if (labelType == SummaryLabelType.HIDE_STATUS) {
            view.setVisible(Boolean.FALSE, STATUS_LABEL);
        } else {
            view.setVisible(Boolean.TRUE, STATUS_LABEL);
            WTCSnapService.setStatusLabel(data.getString("status"), view, STATUS_LABEL);
        }
    }

    /** An audited record: the view summary plus the effective range of the version shown. */
    public static void showAuditedViewSummary(IFormView view, SummaryLabelType labelType) {
        showViewSummary(view, labelType);
        DynamicObject data = view.getModel().getDataEntity();
        Date bsed = data.getDate("bsed");
        Date bsled = data.getDate("bsled");
        LabelAp range = new HRLabelAp.Builder(RANGE_LABEL).build();
        range.setName(new LocaleString(WTCDateUtils.date2Str(bsed, "yyyy-MM-dd") + " ~ "
                + WTCDateUtils.date2Str(bsled, "yyyy-MM-dd")));
        view.setVisible(Boolean.TRUE, RANGE_LABEL);
        view.updateControlMetadata(range.getKey(), range.createControl());
    }

    private static void setTitle(IFormView view, String title) {
        LabelAp label = new HRLabelAp.Builder(TITLE_LABEL).build();
        label.setName(new LocaleString(title));
        view.updateControlMetadata(label.getKey(), label.createControl());
    }
}

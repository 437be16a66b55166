/*
 * Static helpers for edit forms. They test whether an entity already has a primary key, stamp the
 * creator and modifier fields, build list, form and bill show parameters with a given show type,
 * apply a default modal list size, and show error notifications only when there is a message.
 */
package kd.wtc.wtbs.business.web;

import java.util.Date;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class DataBaseEditService {
    /**
     * 业务数据是否已生成主键
     */
    public static boolean isPkIdGen(DynamicObject entity) {
        // An empty entity counts as not generated. Otherwise an id of 0 means no primary key has
        // been assigned yet.
        if (HRObjectUtils.isEmpty(entity)) return false;
        Long pkId = entity.getLong("id");
        return !pkId.equals(0L);
    }

    /**
     * 设置创建人 创建时间 修改人 修改时间
     */
    public static void setSysField(DynamicObject dy, Date date) {
        // The current user and the same date are written to both the creator and modifier pairs,
        // overwriting any existing values, which fits a record being created.
        Long userId = RequestContext.get().getCurrUserId();
        dy.set("creator", userId);
        dy.set("createtime", date);
        dy.set("modifier", userId);
        dy.set("modifytime", date);
    }

    /**
     * An empty formId keeps the list's default form, and only the bill form id is set. The title
     * bar is always hidden.
     */
    public static ListShowParameter getListShowParameter(String billFormId, String formId, ShowType showType) {
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(billFormId);
        if (HRStringUtils.isNotEmpty(formId)) {
            list.setFormId(formId);
        }
        list.getOpenStyle().setShowType(showType);
        list.setShowTitle(false);
        return list;
    }

    /**
     * 初始化打开列表界面的宽度和高度
     */
    public static void setListDefaultWidthAndHeight(FormShowParameter formShowParameter) {
        // A new OpenStyle replaces the parameter's existing one, so any show type or style set
        // earlier is lost. The form becomes modal at 900px by 600px.
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("900px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        formShowParameter.setOpenStyle(style);
    }

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(showType);
        return formShowParameter;
    }

    /**
     * The pkId tells the bill form which record to open, and a null pkId is passed through as is.
     */
    public static BillShowParameter getBillShowParameter(String formId, ShowType showType, Object pkId) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(formId);
        billShowParameter.setPkId(pkId);
        billShowParameter.getOpenStyle().setShowType(showType);
        return billShowParameter;
    }

    public static void showErrorNotification(IFormView view, String msg) {
        // A null or empty message shows nothing, so callers can pass a validator result directly.
        if (HRStringUtils.isNotEmpty(msg)) {
            view.showErrorNotification(msg);
        }
    }
}

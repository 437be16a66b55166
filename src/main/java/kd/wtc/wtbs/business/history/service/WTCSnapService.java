/*
 * Provides helpers for base-record forms and their snapshot entities: a code format check, status
 * and enable labels styled and pushed onto a form view, and snapshot saving. Saving runs in a
 * fixed order. All currently active snapshots (datastatus 1) of the given records are first marked
 * 2 and saved. Then one new snapshot per current record is built, given datastatus 1 and a fresh
 * id, and saved. The result maps each record id to its new snapshot id.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * <h3>通用基础档案快照工具类</h3>
 */
public class WTCSnapService {

    private static final Log LOG = LogFactory.getLog(WTCSnapService.class);

    /**
     * 校验编码非空，且去掉下划线后只包含字母和数字
     *
     * @param number 编码
     * @return true 为编码合法，false 为编码不合法
     */
    public static boolean checkNumber(String number) {
        // A null number throws NullPointerException here; a blank one is rejected.
        if (number.trim().length() == 0) {
            return false;
        }
        // Underscores are removed before matching, so "ab_12" becomes "ab12" and passes, "a-b"
        // fails, and "___" becomes empty and passes, because the pattern's * accepts zero
        // characters.
        number = number.replaceAll("_", "");
        String patternMac = "[a-z0-9A-Z]*";
        Pattern pattern = Pattern.compile(patternMac);
        Matcher matcher = pattern.matcher(number);
        if (!matcher.matches()) {
            return false;
        }
        return true;

    }

    /**
     * 根据status(审核的状态:A 暂存,B 审核中,C 已审核)改变状态的标签
     *
     * @param status     审核的状态:A 暂存,B 审核中,C 已审核
     * @param formView   主界面
     * @param statusName status的标签的名称
     */
    public static void setStatusLabel(String status, IFormView formView, String statusName) {
        LabelAp statusLabel = new HRLabelAp.Builder(statusName).setFontSize(16).build();
        // 根据状态设置颜色
        String color = "#e5e5e5";
        if ("A".equals(status)) {
            color = "#666666";
            statusLabel.setName(new LocaleString(
                    ResManager.loadKDString("暂存", "WTCSnapService_0", "wtc-wtbs-business", new Object[0])));
        }
        if ("B".equals(status)) {
            color = "#5797ff";
            statusLabel.setName(new LocaleString(
                    ResManager.loadKDString("审核中", "WTCSnapService_1", "wtc-wtbs-business", new Object[0])));
        }
        if ("C".equals(status)) {
            color = "#26B175";
            statusLabel.setName(new LocaleString(
                    ResManager.loadKDString("已审核", "WTCSnapService_2", "wtc-wtbs-business", new Object[0])));
        }

        // The same colour is used for both the border and the text.
        setLabelStyle(color, statusLabel);
        statusLabel.setForeColor(color);
        // Rebuilding the control from the label metadata and pushing it by key is what makes the
        // new name and style appear on the form.
        formView.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    /**
     * 根据enable(0：禁用 1：可用)改变状态的标签
     *
     * @param enable     可用状态 0：禁用 1：可用
     * @param formView   主界面
     * @param enableName enable的标签的名称
     */
    public static void setEnableLabel(String enable, IFormView formView,
                                      String enableName) {
        // An enable value other than 0 or 1 keeps the grey colour and sets no name.
        LabelAp statusLabel = new HRLabelAp.Builder(enableName).setFontSize(16).build();
        String color = "#e5e5e5";
        if ("0".equals(enable)) {
            color = "#E1453E";
            statusLabel.setName(new LocaleString(
                    ResManager.loadKDString("禁用", "WTCSnapService_3", "wtc-wtbs-business", new Object[0])));
        }
        if ("1".equals(enable)) {
            color = "#26B175";
            statusLabel.setName(new LocaleString(
                    ResManager.loadKDString("可用", "WTCSnapService_4", "wtc-wtbs-business", new Object[0])));
        }

        setLabelStyle(color, statusLabel);
        statusLabel.setForeColor(color);
        formView.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    public static void setLabelStyle(String color, LabelAp statusLabel) {
        // 标签样式
        String lineStyle = "1px_solid_";
        Style style = new Style();
        Border border = new Border();
        border.setTop(lineStyle + color);
        border.setBottom((lineStyle + color));
        border.setLeft((lineStyle + color));
        border.setRight((lineStyle + color));
        style.setBorder(border);

        Padding padding = new Padding();
        padding.setLeft("15px");
        padding.setBottom("0px");
        padding.setTop("0px");
        padding.setRight("15px");
        style.setPadding(padding);

        statusLabel.setStyle(style);
    }

    /**
     * 保存快照
     *
     * @param hisEntityType     历史实体类型
     * @param hisHelper         历史实体服务
     * @param currentCollection 当前版本
     * @return 基础档案id与快照id的对应关系
     */
    public static Map<Long, Long> snapHisSave(MainEntityType hisEntityType, HRBaseServiceHelper hisHelper,
                                              DynamicObjectCollection currentCollection) {

        // A null field name makes the snapshot link field default to "bo".
        return snapHisSaveAssignBoField(hisEntityType, hisHelper, currentCollection, null);
    }

    private static Map<Long, Long> snapHisSaveAssignBoField(MainEntityType hisEntityType,
                                                            HRBaseServiceHelper hisHelper, DynamicObjectCollection currentCollection, String boFieldName) {
        if (WTCStringUtils.isEmpty(boFieldName)) {
            boFieldName = "bo";
        }
        // One timestamp is shared by the retired snapshots and the new ones, so both carry the
        // same modify time.
        Date date = new Date();
        // 所有基础档案id
        Set<Long> boIdsSet =
                currentCollection.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
        // 将原有效快照置为已升级
        String selects = "status, datastatus,enable,modifytime";
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter(boFieldName, "in", boIdsSet);
        qFilters[1] = new QFilter("datastatus", "=", "1");

        // Only snapshots with datastatus 1 are retired, so after this method each record has just
        // the new snapshot in that state.
        DynamicObject[] hisObjects = hisHelper.query(selects, qFilters);
        if (hisObjects != null && hisObjects.length > 0) {
            // 数据状态置为 2
            Arrays.stream(hisObjects).forEach(d -> {
                d.set("datastatus", "2");
                d.set("modifytime", date);
            });
            // The old snapshots are saved before the new ones are built, so the retirement is
            // written even if building the new rows fails later.
            hisHelper.save(hisObjects);
        }

        DynamicObjectCollection hisSaveCollection = new DynamicObjectCollection();

        int size = currentCollection.size();
        Map<Long, Long> fidSnapIdMap = Maps.newHashMapWithExpectedSize(size);
        // One id is generated per current record, and the i-th id goes to the i-th snapshot.
        long[] longs = ID.genLongIds(size);
        DataEntityPropertyCollection properties = hisEntityType.getProperties();
        // Audit fields are set only when the snapshot entity defines them, since setting a missing
        // property would fail.
        boolean hasCreatTime = properties.containsKey("createtime");
        boolean hasModifyTime = properties.containsKey("modifytime");
        boolean hasCreator = properties.containsKey("creator");
        boolean hasModifier = properties.containsKey("modifier");
        long currUserId = RequestContext.get().getCurrUserId();
        for (int i = 0; i < size; i++) {
            DynamicObject dataEntity = currentCollection.get(i);
            DynamicObject hisObject = new DynamicObject(hisEntityType);
            // The data status, link field and id are set after the copy, so these values take the
            // place of whatever the copy wrote into those fields.
            HRDynamicObjectUtils.copy(dataEntity, hisObject);
            // 新快照的数据状态为 1
            hisObject.set("datastatus", "1");

            hisObject.set(boFieldName, dataEntity.get("id"));
            if (hasCreatTime) {
                hisObject.set("createtime", date);
            }
            if (hasModifyTime) {
                hisObject.set("modifytime", date);
            }
            if (hasCreator) {
                hisObject.set("creator", currUserId);
            }
            if (hasModifier) {
                hisObject.set("modifier", currUserId);
            }
            hisObject.set("id", longs[i]);
            hisSaveCollection.add(hisObject);
            // If the same record id appears twice in the collection, the later snapshot id
            // replaces the earlier one in the map, though both snapshots are saved.
            fidSnapIdMap.put(hisObject.getLong(boFieldName), longs[i]);
        }

        hisHelper.save(hisSaveCollection);
        return fidSnapIdMap;
    }


    public static Map<Long, Long> snapHisSaveAssignBoField(HRBaseServiceHelper hisHelper,
                                                           DynamicObjectCollection currentCollection, String boFieldName) {

        // The snapshot entity type is looked up from the helper's entity name, so callers need not
        // pass it.
        MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType(hisHelper.getEntityName());
        return snapHisSaveAssignBoField(hisEntityType, hisHelper, currentCollection, boFieldName);
    }
}

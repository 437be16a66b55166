/*
 * Reads guide-menu rows from the wtbs_guidemenuset entity and wraps each one in a
 * GuideMenuSetInfo. Callers can fetch a whole subtree by its long number, the children of given
 * parents, or a single row by id. Every query loads the same field list sorted by index ascending,
 * and no match gives an empty result rather than null. getMenuDataId pulls a numeric menu id out
 * of a component key made of a prefix followed by the id.
 */
package kd.wtc.wtbs.business.web.guidemenu;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.GuideMenuSetInfo;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 引导菜单维护的相关工具类
 *
 */
public class GuideMenuHelper {

    /**
     * 日志对象
     */
    private static final Log LOG = LogFactory.getLog(GuideMenuHelper.class);

    /**
     * 根据根菜单编码查询根菜单及其下所有子菜单
     * 按序号升序
     *
     * @param rootMenuLongNumber 菜单根编码
     * @return 菜单数据列表
     */
    public static List<GuideMenuSetInfo> queryByRootMenuNumber(String rootMenuLongNumber) {
        // Each call builds its own helper for the menu entity, and no state is kept between calls.
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtbs_guidemenuset");
        // 编码过滤
        QFilter longNumberQFilter = new QFilter("longnumber", "like", rootMenuLongNumber + ".%");
        // The "root.%" pattern plus the exact match selects the root and its descendants only.
        // With root A01, both A01 and A01.B match, but A011 does not, because the dot is required.
        longNumberQFilter.or(new QFilter("longnumber", "=", rootMenuLongNumber));
        // 查询下根编码下所有的数据
        DynamicObject[] menuDyArr =
                hrServiceHelper.load("id,number,longnumber,name,level,index,isleaf,openentity.id," +
                                "opentype,parent.id,enable,issyspreset",
                        new QFilter[]{longNumberQFilter}, "index asc");
        // No match gives an empty, immutable list instead of null.
        if (null == menuDyArr || menuDyArr.length == 0) {
            return Collections.emptyList();
        }
        return Arrays.stream(menuDyArr)
                .map(GuideMenuSetInfo::new)
                .collect(Collectors.toList());
    }

    /**
     * 根据父菜单id查询其下的子菜单
     * 按序号升序
     *
     * @param parentIds 父菜单id集合
     * @return 子菜单数据map(k-菜单数据id,v-菜单数据)
     */
    public static Map<Long, GuideMenuSetInfo> queryByParentIds(Set<Long> parentIds) {
        // All children of every given parent come back in one query, flattened into one map.
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtbs_guidemenuset");
        // 父菜单id过滤
        QFilter qFilter = new QFilter("parent", "in", parentIds);
        // 查询父菜单下的子菜单数据
        DynamicObject[] itemDyArr =
                hrServiceHelper.load("id,number,longnumber,name,level,index,isleaf,openentity.id," +
                                "opentype,parent.id,enable,issyspreset",
                        new QFilter[]{qFilter}, "index asc");
        // No children gives an empty, immutable map.
        if (null == itemDyArr || itemDyArr.length == 0) {
            return Collections.emptyMap();
        }
        // On a duplicate id the first entry is kept, which in index-ascending order is the one
        // with the lower index.
        return Arrays.stream(itemDyArr)
                .map(GuideMenuSetInfo::new)
                .collect(Collectors.toMap(GuideMenuSetInfo::getId, dy -> dy,
                        (oldVal, newVal) -> oldVal));
    }

    /**
     * 根据菜单数据id返回对应的菜单数据信息
     *
     * @param dataId 菜单数据id
     * @return 菜单信息
     */
    public static Optional<GuideMenuSetInfo> getMenuDataById(long dataId) {
        // Loads by primary key, so at most one row is expected.
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtbs_guidemenuset");
        // 菜单id过滤
        QFilter qFilter = new QFilter("id", "=", dataId);
        // 查询对应的菜单数据
        DynamicObject[] itemDyArr =
                hrServiceHelper.load("id,number,longnumber,name,level,index,isleaf,openentity.id," +
                                "opentype,parent.id,enable,issyspreset",
                        new QFilter[]{qFilter}, "index asc");
        // Absence is reported as an empty Optional, not null.
        if (null == itemDyArr || itemDyArr.length == 0) {
            return Optional.empty();
        }
        // Only the first row of the sorted result is wrapped.
        return Optional.of(new GuideMenuSetInfo(itemDyArr[0]));
    }


    /**
     * 从组件标识中解析出其包含的菜单id
     *
     * @param tabKey          选项卡标识
     * @param dyKeyPrefix     子项标识前缀
     * @return 菜单id
     */
    public static long getMenuDataId(String tabKey, String dyKeyPrefix) {
        // 默认为0
        long menuId = 0;
        // A key that is empty, lacks the prefix, or is nothing but the prefix returns 0. For
        // example, "menu_" with prefix "menu_" gives 0.
        if (WTCStringUtils.isEmpty(tabKey) || WTCStringUtils.isEmpty(dyKeyPrefix)
                || !tabKey.startsWith(dyKeyPrefix) || tabKey.length() <= dyKeyPrefix.length()) {
            // 入参不符合要求，直接返回0
            return menuId;
        }
        // The id is whatever follows the prefix, so "menu_123" with prefix "menu_" yields 123.
        String menuIdStr = tabKey.substring(dyKeyPrefix.length());
        try {
            menuId = Long.parseLong(menuIdStr);
        } catch (NumberFormatException ex) {
            LOG.warn("菜单id{}转换成长整型错误, tabKey={}, dyKeyPrefix={}", menuIdStr, tabKey, dyKeyPrefix);
            // A non-numeric suffix, such as "menu_abc", returns -1, so callers can tell a
            // malformed key apart from the 0 returned for a key that does not fit.
            menuId = -1;
        }
        return menuId;
    }
}

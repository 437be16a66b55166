/*
 * Checks the guide-menu lookups on wtbs_guidemenuset rows: loading a subtree by the root's long
 * number, loading children by parent ids, loading one menu by id, and parsing a menu id from a
 * prefixed key.
 */
package kd.wtc.wtbs.business.web.guidemenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.model.GuideMenuSetInfo;

class GuideMenuHelperTest extends HostTest {

    private final HRBaseServiceHelper menus = new HRBaseServiceHelper("wtbs_guidemenuset");

    @Test
    void readsASubtreeInIndexOrderAndTheChildrenOfAParent() {
        // A01.C has a lower index than A01.B, and A011 shares the text prefix A01 without being
        // under it.
        DynamicObject root = menu("A01", null, 1);
        DynamicObject second = menu("A01.B", root, 2);
        DynamicObject first = menu("A01.C", root, 1);
        menu("A011", null, 0);

        List<String> subtree = GuideMenuHelper.queryByRootMenuNumber("A01").stream()
                .map(GuideMenuSetInfo::getLongNumber).collect(Collectors.toList());
        Map<Long, GuideMenuSetInfo> children = GuideMenuHelper.queryByParentIds(
                Collections.singleton((Long) root.getPkValue()));

        // The subtree excludes A011 and lists the children by index, with C (1) before B (2).
        assertEquals(java.util.Arrays.asList("A01", "A01.C", "A01.B"), subtree);
        assertEquals(2, children.size());
        assertEquals((long) (Long) root.getPkValue(), children.get((Long) first.getPkValue()).getParentId());
        assertEquals("A01.B", GuideMenuHelper.getMenuDataById((Long) second.getPkValue()).get().getLongNumber());
        // An id with no row gives an empty Optional rather than an exception.
        assertFalse(GuideMenuHelper.getMenuDataById(-5L).isPresent());
        // The part after the prefix is parsed. "123" gives 123, text that is not a number gives
        // -1, and nothing after the prefix gives 0.
        assertEquals(123L, GuideMenuHelper.getMenuDataId("menu_123", "menu_"));
        assertEquals(-1L, GuideMenuHelper.getMenuDataId("menu_abc", "menu_"));
        assertEquals(0L, GuideMenuHelper.getMenuDataId("menu_", "menu_"));
    }

    /**
     * Saves one menu row whose number equals its long number; a null parent makes it a root.
     */
    private DynamicObject menu(String longNumber, DynamicObject parent, int index) {
        DynamicObject row = menus.generateEmptyDynamicObject();
        row.set("longnumber", longNumber);
        row.set("number", longNumber);
        row.set("parent", parent);
        row.set("index", index);
        menus.saveOne(row);
        return row;
    }
}

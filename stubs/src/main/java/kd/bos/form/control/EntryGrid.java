// Stand-in for the platform: the grid of an entry; it holds the page it shows and, per row, the
// operation items of an operation column that were hidden.
package kd.bos.form.control;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EntryGrid extends Control {

    private final Set<String> hiddenOperateItems = new HashSet<>();
    private int pageIndex = 1;

    public EntryGrid(String key) {
        super(key);
    }

    public void showOperateItems(String operateColumn, int row, List<String> items) {
        items.forEach(item -> hiddenOperateItems.remove(operateColumn + "|" + row + "|" + item));
    }

    public void hideOperateItems(String operateColumn, int row, List<String> items) {
        items.forEach(item -> hiddenOperateItems.add(operateColumn + "|" + row + "|" + item));
    }

    public boolean isOperateItemHidden(String operateColumn, int row, String item) {
        return hiddenOperateItems.contains(operateColumn + "|" + row + "|" + item);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}

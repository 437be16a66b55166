// Stand-in for the platform: a common filter column of a list, with its caption and options.
package kd.bos.filter;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {

    private LocaleString caption;
    private List<ComboItem> comboItems;

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}

// Stand-in for the platform: the stored value of a multi-language text field (one language kept,
// as LocaleString).
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}

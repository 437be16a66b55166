// Stand-in for the platform: a multi-language text; the stand-in keeps one language.
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    /** The text of a language -> text map in the current language, else in zh_CN, else any one. */
    public static LocaleString fromMap(java.util.Map<String, String> texts) {
        String text = texts.get(kd.bos.lang.Lang.get().name());
        if (text == null) {
            text = texts.getOrDefault("zh_CN", texts.isEmpty() ? null : texts.values().iterator().next());
        }
        return new LocaleString(text);
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}

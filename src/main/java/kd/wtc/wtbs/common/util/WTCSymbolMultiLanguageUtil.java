/*
 * Punctuation that differs by language: the list separator (caesura) and the colon, full-width in
 * Chinese and plain otherwise.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.lang.Lang;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getCaesuraSymbol() {
        return isChinese() ? "、" : ", ";
    }

    public static String getColonSymbol() {
        return isChinese() ? "：" : ": ";
    }

    private static boolean isChinese() {
        Lang lang = Lang.get();
        return lang == Lang.zh_CN || lang == Lang.zh_TW;
    }
}

// Stand-in for the platform: a multi-language text as read (the stand-in keeps one language, given
// for every locale).
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();

    String getLocaleValue_zh_CN();
}

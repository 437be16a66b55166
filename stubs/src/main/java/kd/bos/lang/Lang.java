// Stand-in for the platform: the languages a request can run in.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    /** The language of the current request. */
    public static Lang get() {
        RequestContext context = RequestContext.get();
        return context == null ? zh_CN : context.getLang();
    }
}

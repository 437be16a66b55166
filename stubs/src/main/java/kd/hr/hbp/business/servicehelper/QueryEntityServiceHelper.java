// Stand-in for the platform: query entities (views over a main entity). The stand-in has none of
// its own, so every number is already the data entity's number.
package kd.hr.hbp.business.servicehelper;

public final class QueryEntityServiceHelper {

    private QueryEntityServiceHelper() {
    }

    public static String getDataEntityNumber(String entityNumber) {
        return entityNumber;
    }
}

// Stand-in for the platform: the largest id list a query may take in one "in" condition.
package kd.bos.orm.query.hugein;

public final class HugeInConfig {

    private static final int IN_MAX_SIZE = 100000;

    private HugeInConfig() {
    }

    public static int inMaxSize() {
        return IN_MAX_SIZE;
    }
}

// Stand-in for the platform: the id service as an object (the same counter as ID).
package kd.bos.id;

public final class IDService {

    private static final IDService INSTANCE = new IDService();

    private IDService() {
    }

    public static IDService get() {
        return INSTANCE;
    }

    public long[] genLongIds(int count) {
        return ID.genLongIds(count);
    }
}

// Stand-in for the platform: the kinds of prompt a validation shows at a field position.
package kd.bos.entity.validate;

public enum ValidPromtType {

    CONDITION(0);

    private final int type;

    ValidPromtType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

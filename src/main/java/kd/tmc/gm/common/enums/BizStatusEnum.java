package kd.tmc.gm.common.enums;

/**
 * Business statuses of a letter of guarantee.
 */
public enum BizStatusEnum {
    REGISTERING("registering"), REGISTERED("registered"), CLAIMED("claimed"), CANCELLED("cancelled");

    /**
     * The stored code; filters and comparisons use getValue(), not the constant name.
     */
    private final String value;

    BizStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

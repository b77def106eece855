package kd.tmc.fbp.common.enums;

/**
 * Stand-in for the treasury base library's bill status (only audited is named).
 */
public enum BillStatusEnum {
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

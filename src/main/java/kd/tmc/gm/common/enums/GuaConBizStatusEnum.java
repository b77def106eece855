package kd.tmc.gm.common.enums;

/**
 * Business statuses of a guarantee contract (only closed is named).
 */
public enum GuaConBizStatusEnum {
    CLOSED("closed");

    /**
     * The stored code matched against a contract's business status.
     */
    private final String value;

    GuaConBizStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

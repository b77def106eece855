package kd.tmc.fbp.common.enums;

/**
 * Stand-in for the treasury base library's financial institution types (only bank is named).
 */
public enum FinOrgTypeEnum {
    BANK("bank");

    private final String value;

    FinOrgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

package kd.tmc.gm.common.enums;

/**
 * Change types of a debt register: a debt occupies a guarantee, a release frees it.
 */
public enum DebtChangeTypeEnum {
    DEBT_OCCUPY("occupy"), DEBT_RELEASE("release");

    /**
     * The stored code; callers compare getValue(), never the constant name.
     */
    private final String value;

    DebtChangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

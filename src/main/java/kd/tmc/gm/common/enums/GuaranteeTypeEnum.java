package kd.tmc.gm.common.enums;

/**
 * Types of a guarantor, creditor or guaranteed party, each with the list form its party is picked
 * from ('other' is typed by hand and has none).
 */
public enum GuaranteeTypeEnum {
    ORG("bos_org", "bos_org"),
    /**
     * Shares bos_org with ORG, so the report filters treat both types as one org type.
     */
    TMCORG("tmc_org", "bos_org"),
    TMCBANK("tmc_bank", "bd_finorginfo"),
    TMCNOTBANK("tmc_otherbank", "bd_finorginfo"),
    PARTNER("bd_bizpartner", "bd_bizpartner"),
    /**
     * OTHER has no list form, so getFormid() is null; check the type before opening a list.
     */
    OTHER("other", null);

    private final String value;
    private final String formid;

    GuaranteeTypeEnum(String value, String formid) {
        this.value = value;
        this.formid = formid;
    }

    public String getValue() {
        return value;
    }

    public String getFormid() {
        return formid;
    }
}

package kd.tmc.fbp.common.enums;

/**
 * Stand-in for the treasury base library's ways a report queries orgs: by org or by org view.
 */
public enum ReportOrgQueryWayEnum {
    ORG("org"), ORGVIEW("orgview");

    private final String value;

    ReportOrgQueryWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

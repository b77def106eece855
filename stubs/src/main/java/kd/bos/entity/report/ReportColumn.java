package kd.bos.entity.report;

/**
 * Stand-in for the platform's report list column: a field of the rows, the base-data entity it
 * shows (or null) and whether it is a link.
 */
public class ReportColumn extends AbstractReportColumn {
    private final String fieldKey;
    private final String entity;
    private final boolean link;

    public ReportColumn(String fieldKey, String entity, boolean link) {
        this.fieldKey = fieldKey;
        this.entity = entity;
        this.link = link;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getEntity() {
        return entity;
    }

    public boolean isLink() {
        return link;
    }
}

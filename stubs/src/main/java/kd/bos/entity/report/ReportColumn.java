package kd.bos.entity.report;

/**
 * Stand-in for the platform's report list column: a field of the rows, its caption, the base-data
 * entity it shows (or null) and whether it is a link.
 */
public class ReportColumn extends AbstractReportColumn {
    private final String fieldKey;
    private final String caption;
    private final String entity;
    private final boolean link;

    public ReportColumn(String fieldKey, String caption, String entity, boolean link) {
        this.fieldKey = fieldKey;
        this.caption = caption;
        this.entity = entity;
        this.link = link;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getCaption() {
        return caption;
    }

    public String getEntity() {
        return entity;
    }

    public boolean isLink() {
        return link;
    }
}

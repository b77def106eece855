package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's report query parameter: the filter and the custom parameters.
 */
public class ReportQueryParam {
    private final FilterInfo filter;
    private final Map<String, Object> customParam = new HashMap<>();

    public ReportQueryParam(FilterInfo filter) {
        this.filter = filter;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}

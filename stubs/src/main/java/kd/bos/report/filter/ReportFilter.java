package kd.bos.report.filter;

import kd.bos.form.control.Control;

/**
 * Stand-in for the platform's report filter panel control; search runs the report's search.
 */
public class ReportFilter extends Control {
    private final Runnable search;

    public ReportFilter(String key, Runnable search) {
        super(key);
        this.search = search;
    }

    public void search() {
        search.run();
    }
}

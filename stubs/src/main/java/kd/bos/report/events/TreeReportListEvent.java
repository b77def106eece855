package kd.bos.report.events;

import java.util.EventObject;

/**
 * Stand-in for the platform's event asking whether the report list is a tree.
 */
public class TreeReportListEvent extends EventObject {
    private boolean treeReportList;

    public TreeReportListEvent(Object source) {
        super(source);
    }

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }
}

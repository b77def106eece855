package kd.bos.entity.report;

import kd.bos.algo.DataSet;

/**
 * Stand-in for the platform's report data plugin: the report engine calls query on each search.
 */
public abstract class AbstractReportListDataPlugin {
    public abstract DataSet query(ReportQueryParam param, Object selectedObj);
}

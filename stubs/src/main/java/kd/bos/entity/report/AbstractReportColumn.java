package kd.bos.entity.report;

/**
 * Stand-in for the platform's report list column base.
 */
public abstract class AbstractReportColumn {
}

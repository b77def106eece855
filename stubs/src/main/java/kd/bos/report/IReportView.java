package kd.bos.report;

import kd.bos.form.IFormView;

/**
 * Stand-in for the platform's report form view.
 */
public interface IReportView extends IFormView {
}

package kd.bos.report;

import kd.bos.form.FormShowParameter;

/**
 * Stand-in for the platform's parameter of a report form to show.
 */
public class ReportShowParameter extends FormShowParameter {
}

/*
 * Drives the contract detail report through the shared report test support, reading back its tips,
 * rows, columns and shown forms. Most tests start from detail(), which fills the cut-off date and
 * a currency unit of 1 and leaves the dimension to the test. Setting the dimension is what
 * produces rows. The tests cover the input checks in order, duty amounts per contract and
 * guarantor with currency conversion, the closed-contract option, dimension layout with subtotals,
 * the link from the statistics report and the read-only link to a contract.
 */
package kd.tmc.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.host.ReportForm;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * D1-D4: the contract detail report.
 */
class ContractDetailTest extends ReportTestSupport {

    /**
     * Extra settings are applied after the two fixed ones, so a caller can override either of
     * them.
     */
    private static ReportForm detail(String... more) {
        ReportForm form = open("gm_guaranteecontract_dtl", "filter_cutoffdate=2026-06-30", "filter_currencyunit=1");
        set(form, more);
        return form;
    }

    @Test
    void searchChecksEachInputWithItsTip() {
        ReportForm form = open("gm_guaranteecontract_dtl");
        // A bare search on a fresh form must stop at the first check, the missing dimension.
        form.search();
        assertEquals("请选择统计维度", lastTip(form));
        set(form, "filter_statdim=guaranteeorg");
        // Only the dimension was set, and the next check now reports the empty cut-off date, so
        // setting a field re-runs the checks.
        assertEquals("截止日期不能为空", lastTip(form));
        // Each step fixes the input the previous tip asked for and breaks the next one, so the
        // tips must come in this order: begin after cut-off, begin after end, unit, stat currency,
        // duty currency; clearing filter_enddate, for example, ends the begin/end conflict and
        // exposes the missing unit.
        String[][] steps = {
            {"filter_cutoffdate=2026-06-30", "filter_begindate=2026-07-01"}, {"开始日期不能大于截止日期"},
            {"filter_begindate=2026-05-01", "filter_enddate=2026-04-01"}, {"开始日期不能大于结束日期"},
            {"filter_enddate="}, {"请选择货币单位"},
            {"filter_currencyunit=1", "filter_statcurrency="}, {"请选择统计币种"},
            {"filter_statcurrency=1", "filter_dutycurrency="}, {"请选择担保责任折算币种"}};
        assertTipsInTurn(form, steps);
    }

    @Test
    void rowsPerContractAndGuarantorWithDutyInTheDutyCurrency() {
        ReportForm form = detail("filter_statdim=guaranteeorg");
        // Eight rows but seven distinct bill numbers in the map below, so one contract fills two
        // rows, one per guarantor.
        assertEquals(8, form.getRows().size());
        // A contract whose guarantee carries no duty still gets a row, with 0.
        assertEquals(Map.of("GC-006", "60000", "GC-001", "600000", "GC-002", "140000", "GC-007", "0", "GC-003", "200000",
                "GC-004", "80000", "GC-005", "100000"), byKey(form, "billno", "dutyamount"));
        // The delayed flag is compared as text: 1 for a delayed contract and 0 otherwise.
        assertEquals("1", byKey(form, "billno", "delayed").get("GC-004"));
        assertEquals("0", byKey(form, "billno", "delayed").get("GC-001"));
        assertTrue(column(form, "dutycurrency").stream().allMatch("人民币"::equals));

        set(form, "filter_dutycurrency=2");
        // After the duty currency changes, GC-002 drops from 140000 to 20000, a factor of 7
        // between the two currencies.
        form.search();
        assertEquals("20000", byKey(form, "billno", "dutyamount").get("GC-002"));
        assertEquals("美元", column(form, "dutycurrency").get(0));
    }

    @Test
    void closedContractsOnlyWhenTickedAndClosedAfterTheCutOff() {
        ReportForm form = detail("filter_statdim=creditor");
        // GC-008 is closed and stays out until filter_closed is ticked.
        assertFalse(column(form, "billno").contains("GC-008"));
        set(form, "filter_closed=true");
        form.search();
        // Once ticked, the closed contract shows closed = 1, yet GC-009 stays out, so ticking
        // alone does not bring in every closed contract.
        assertEquals("1", byKey(form, "billno", "closed").get("GC-008"));
        assertFalse(column(form, "billno").contains("GC-009"));
        assertEquals(9, form.getRows().size());
    }

    @Test
    void dimensionColumnsLeadThenBillNumberAndSubtotalsWithoutGrandTotal() {
        ReportForm form = detail("filter_statdim=guaranteeorg_currency", "filter_istotal=true");
        // With a currency dimension, the dimension's text and currency columns lead and the bill
        // number follows.
        assertEquals(List.of("guaranteeorgtext", "currency", "billno"), columns(form).subList(0, 3));
        List<String> guarantors = column(form, "guaranteeorgtext");
        // Each group ends in its own subtotal row, and a guarantor can head two groups, one per
        // currency.
        assertEquals(List.of("李四", "小计", "集团总部", "小计", "华东公司", "小计", "上海分公司", "小计", "上海分公司", "小计"),
                guarantors.subList(0, 10));
        // Subtotals are shown, but no grand total row follows them.
        assertFalse(guarantors.contains("合计"));
        // Index 9 is the tenth row, the last subtotal in the slice above.
        assertEquals("140000", column(form, "dutyamount").get(9));
    }

    @Test
    void openedFromTheStatisticsItFillsItsFiltersAndSearches() {
        ReportForm stats = open("gm_guaranteecontract_rpt", "filter_statcurrency=1", "filter_currencyunit=1000",
                "filter_cutoffdate=2026-06-30", "filter_statdim=guaranteeorg");
        stats.link(3, "detail");
        ReportForm form = stats.getOpenedReport();
        // The opened detail receives the statistics panel's dimension, unit and cut-off, plus the
        // clicked row's party as a type and a page-cache id string, the comma-joined form the
        // helper's party filter splits.
        assertEquals(true, form.getModel().getValue("lookupdetail"));
        assertEquals("guaranteeorg", form.getModel().getValue("filter_statdim"));
        assertEquals("1000", form.getModel().getValue("filter_currencyunit"));
        assertEquals(DateUtils.stringToDate("2026-06-30", "yyyy-MM-dd"), form.getModel().getValue("filter_cutoffdate"));
        assertEquals("tmc_org", form.getModel().getValue("filter_guaranteetype"));
        assertEquals("104", form.getPageCache().get("filter_guaranteeorgid"));
        // Narrowed to guarantor 104, only two contracts remain.
        assertEquals(List.of("GC-002", "GC-007"), column(form, "billno"));
    }

    @Test
    void changingDimensionOrTotalSetsTheSubtotalFlagAndSearches() {
        ReportForm noDimension = detail("filter_istotal=true");
        // With no dimension, ticking the total leaves the subtotal flag false and the search stops
        // at the dimension tip.
        assertEquals(List.of(false, "请选择统计维度"), List.of(noDimension.getModel().getValue("filter_isshowsubtotal"), lastTip(noDimension)));
        ReportForm form = detail("filter_statdim=creditor_currency");
        int searches = form.getSearches();
        set(form, "filter_istotal=true");
        // Total on with a currency dimension turns the subtotal flag on, and a dimension without
        // currency turns it off again.
        assertEquals(true, form.getModel().getValue("filter_isshowsubtotal"));
        set(form, "filter_statdim=creditor");
        assertEquals(false, form.getModel().getValue("filter_isshowsubtotal"));
        // One search for each of the two changes.
        assertEquals(searches + 2, form.getSearches());
    }

    @Test
    void billNumberOpensTheContractReadOnly() {
        ReportForm form = detail("filter_statdim=guaranteeorg");
        form.link(2, "billno");
        BillShowParameter shown = (BillShowParameter) form.getShownForms().get(0);
        assertEquals("gm_guaranteecontract", shown.getFormId());
        // The second linked row belongs to contract 1001, which opens for viewing in a new main
        // tab.
        assertEquals(1001L, shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }
}

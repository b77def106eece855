/*
 * Tests the contract statistics report: the panel checks, the guarantor tree with type blocks and
 * totals, duty amounts at a cut-off and in a currency unit, currency dimensions with flat
 * subtotals, re-searching on changes and the row link to the detail report. stats() applies PANEL
 * before the test's own settings. PANEL supplies the three inputs a search needs besides a
 * dimension. A dimension passed to stats() therefore brings up rows without a separate search.
 */
package kd.tmc.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.ShowType;
import kd.bos.host.ReportForm;

/**
 * C1-C3: the contract statistics report.
 */
class ContractStatisticsTest extends ReportTestSupport {
    private static final String[] PANEL = {"filter_statcurrency=1", "filter_currencyunit=1", "filter_cutoffdate=2026-06-30"};

    private static ReportForm stats(String... more) {
        ReportForm form = open("gm_guaranteecontract_rpt", PANEL);
        set(form, more);
        return form;
    }

    @Test
    void searchNeedsStatCurrencyDimensionAndUnit() {
        // The tips arrive in the order stat currency, dimension, unit: with a dimension but no
        // unit the unit tip shows, and clearing the dimension again brings back the dimension tip;
        // no search runs.
        ReportForm form = open("gm_guaranteecontract_rpt");
        form.search();
        assertEquals("请填写“统计币种”。", lastTip(form));
        set(form, "filter_statcurrency=1", "filter_statdim=creditor");
        assertEquals("请填写“货币单位”。", lastTip(form));
        set(form, "filter_statdim=");
        assertEquals("请填写“统计维度”。", lastTip(form));
        assertEquals(0, form.getSearches());
    }

    @Test
    void guarantorTreeRollsUpOrgsAndBlocksTheOtherTypes() {
        ReportForm form = stats("filter_istotal=true", "filter_statdim=guaranteeorg");
        // Parent orgs roll up their children: the top row's 2450000 is its child's 1450000 plus
        // its own 1000000, and 1450000 is 750000 + 700000. The grand total 3550000 adds the five
        // block totals 2450000 + 500000 + 300000 + 200000 + 100000.
        assertEquals(List.of("集团总部", "华东公司", "上海分公司", "华东公司", "集团总部", "内部组织小计", "建设银行", "建行深圳分行", "银行小计",
                "担保公司", "华信担保公司", "非银行小计", "客商", "其他", "合计"), column(form, "guaranteeorgtext"));
        assertEquals(List.of("2450000", "1450000", "750000", "700000", "1000000", "2450000", "500000", "500000", "500000",
                "300000", "300000", "300000", "200000", "100000", "3550000"), column(form, "amount_report"));
        // Duty rolls up the same way: 880000 + 200000 + 80000 + 100000 + 60000 gives the 1320000
        // total.
        assertEquals(List.of("880000", "280000", "140000", "140000", "600000", "880000", "200000", "200000", "200000",
                "80000", "80000", "80000", "100000", "60000", "1320000"), column(form, "dutyamount_report"));
        assertEquals(List.of("guaranteeorgtext", "amount", "dutyamount", "amount_report", "dutyamount_report", "statcurrency", "detail"),
                columns(form));

        set(form, "filter_istotal=false", "filter_statdim=creditor");
        // Without the total option the creditor view has no subtotal rows and no grand total.
        assertEquals(List.of("集团总部", "华南公司", "工商银行", "工行上海分行", "建设银行", "建行深圳分行", "担保公司", "华信担保公司", "客商", "其他"),
                column(form, "creditortext"));
    }

    /** Each leaf holds one source bill type: loan (K1), letter (K2), payable (bank), LC (non-bank), debt register (partner), lease (other). */
    @Test
    void dutyAmountCountsEachSourceTypeAsOfTheCutOff() {
        // At an earlier cut-off the duty column differs from the later one, and a single-row block
        // has the same figure on its leaf and its parent.
        ReportForm form = stats("filter_cutoffdate=2026-03-15", "filter_statdim=guaranteeorg");
        assertEquals(List.of("1080000", "280000", "140000", "140000", "800000", "300000", "300000", "110000", "110000", "150000", "60000"),
                column(form, "dutyamount_report"));
        set(form, "filter_currencyunit=1000", "filter_cutoffdate=2026-06-30");
        form.search();
        // Unit 1000 divides each figure, so 880000 is shown as 880.
        assertEquals(List.of("880", "280", "140", "140", "600", "200", "200", "80", "80", "100", "60"), column(form, "dutyamount_report"));
    }

    @Test
    void currencyDimensionsGiveFlatGroupsWithSubtotals() {
        ReportForm form = stats("filter_istotal=true", "filter_statdim=guaranteeorg_currency");
        assertEquals(List.of("李四", "小计", "集团总部", "小计", "华东公司", "小计", "上海分公司", "上海分公司", "小计", "建行深圳分行", "小计",
                "华信担保公司", "小计", "供应商甲", "小计", "合计"), column(form, "guaranteeorgtext"));
        // The fifth row's 100000 in its own currency becomes 700000 in the stat currency, a rate
        // of 7.
        assertEquals("100000", column(form, "amount").get(4));
        assertEquals("700000", column(form, "amount_report").get(4));

        set(form, "filter_istotal=false", "filter_statdim=creditor_currency");
        assertEquals(List.of("华南公司", "工行上海分行", "建行深圳分行", "华信担保公司", "供应商甲", "其他"), column(form, "creditortext"));
        // The creditor of type 'other' has creditor 0, since its party is typed text, not a picked
        // id.
        assertEquals("300000", column(form, "amount_report").get(5));
        assertEquals("0", byKey(form, "creditortext", "creditor").get("其他"));

        set(form, "filter_statdim=guarantee");
        assertEquals(List.of("借款担保", "履约担保"), column(form, "guaranteetext"));
        // The guarantee dimension has no currency column.
        assertFalse(columns(form).contains("currency"));
    }

    @Test
    void changingDimensionOrTotalSearchesAgain() {
        ReportForm form = stats("filter_statdim=guarantee");
        int searches = form.getSearches();
        set(form, "filter_istotal=true");
        // Ticking the total searches once more and appends the grand total row.
        assertEquals(searches + 1, form.getSearches());
        assertEquals(List.of("借款担保", "履约担保", "合计"), column(form, "guaranteetext"));
        set(form, "filter_statdim=creditor");
        assertEquals(searches + 2, form.getSearches());
    }

    @Test
    void rowLinkOpensTheDetailNarrowedToTheRow() {
        ReportForm form = stats("filter_statdim=guaranteeorg");
        form.link(2, "detail");
        assertEquals(ShowType.MainNewTabPage, form.getShownForms().get(0).getOpenStyle().getShowType());
        ReportForm detail = form.getOpenedReport();
        // The detail opens in a new main tab with only the clicked row's contracts, three rows
        // over two guarantors.
        assertEquals(List.of("GC-002", "GC-002", "GC-007"), column(detail, "billno"));
        assertEquals(List.of("华东公司", "上海分公司", "上海分公司"), column(detail, "guaranteeorgtext"));

        form.link(7, "detail");
        assertEquals(List.of("GC-003"), column(form.getOpenedReport(), "billno"));

        set(form, "filter_org=102", "filter_statdim=creditor_currency");
        form.link(2, "detail");
        // With an org filter and a currency dimension the link narrows further, to one contract,
        // and the opened report has already searched.
        assertEquals(List.of("GC-001"), column(form.getOpenedReport(), "billno"));
        assertTrue(form.getOpenedReport().getSearches() > 0);
    }
}

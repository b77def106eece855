/*
 * Tests the guarantee use analyses report. Its rows pair each contract's guarantor (g_ columns)
 * with the uses of that contract (u_ columns): balances, status, duty and amounts converted to the
 * stat currency. uses() sets the three required inputs, applies the test's extras and searches.
 * The tests cover the input checks in order, the converted figures, options that bring in settled,
 * closed and out-of-group uses, links to the contract and source bill, and the analysis item.
 */
package kd.tmc.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.ReportForm;
import kd.bos.host.Store;

/**
 * U1-U3: the guarantee use analyses report.
 */
class GuaranteeUseAnalysesTest extends ReportTestSupport {

    /**
     * Unlike the helpers in the contract tests, this one searches explicitly after applying the
     * extras.
     */
    private static ReportForm uses(String... more) {
        ReportForm form = open("gm_guaranteeuse_rpt", "filter_statcurrency=1", "filter_currencyunit=1", "filter_cutoffdate=2026-06-30");
        set(form, more);
        form.search();
        return form;
    }

    @Test
    void searchChecksItsInputs() {
        ReportForm form = open("gm_guaranteeuse_rpt");
        String[][] steps = {{}, {"请选择统计币种"}, {"filter_statcurrency=1"}, {"请选择货币单位"},
            {"filter_currencyunit=1"}, {"担保开始日期不能为空。"},
            {"filter_cutoffdate=2026-06-30", "filter_begindate=2026-07-01"}, {"担保开始日期不能大于担保结束日期"}};
        // The checks fire in the order stat currency, unit, empty begin date, begin after end.
        assertTipsInTurn(form, steps);
    }

    @Test
    void rowsPerGuarantorAndUseWithBalanceStatusAndDuty() {
        ReportForm form = uses();
        Map<String, String> balances = byKey(form, "u_billno", "u_gdebtbalance");
        // The total row has no use bill number, so its entry sits under the null key and is
        // dropped before the map compare.
        balances.remove(null);
        assertEquals(Map.of("LN-002", "50000", "PB-003", "0", "PB-001", "200000", "LG-001", "80000", "DR-001", "80000",
                "LN-001", "500000"), balances);
        // A use with zero balance has status B, one with a balance has status A.
        assertEquals("B", byKey(form, "u_billno", "u_gstatus").get("PB-003"));
        assertEquals("A", byKey(form, "u_billno", "u_gstatus").get("LN-002"));
        assertEquals(Arrays.asList("0", "0", "200000", "40000", "40000", "80000", "500000", null), column(form, "g_dutyamount"));
        // LG-001's balance of 80000 is 560000 in the stat currency, a rate of 7.
        assertEquals("560000", byKey(form, "u_billno", "u_gdebtbalance_report").get("LG-001"));
        // Row index 7 is the grand total: 1340000 of duty in the stat currency, and no plain duty,
        // as the null above shows.
        assertEquals(List.of("合计", "1340000"), List.of(column(form, "g_guaranteeorgtext").get(7), column(form, "g_dutyamount_report").get(7)));
    }

    /** A USD debt on the CNY contract GC-001, at the use's own rate of 7. */
    @Test
    void debtAmountIsConvertedLikeItsBalance() {
        // One extra use row is added for this test only; at a rate of 7, its amount of 1000
        // becomes 7000 in all three compared columns.
        Store.run(new StringReader("INSERT INTO gm_guaranteeuse VALUES (9013, 'C', 1001, 'other_bill', 2001, 'OB-001', '工行上海分行', 2, "
            + "1000, 1000, 7, 100, DATE '2026-02-01', DATE '2027-02-01')"));
        try {
            ReportForm form = uses();
            assertEquals(List.of("7000", "7000", "7000"), List.of(byKey(form, "u_billno", "u_gdebtamount").get("OB-001"),
                byKey(form, "u_billno", "u_gdebtamount_report").get("OB-001"), byKey(form, "u_billno", "u_gdebtbalance").get("OB-001")));
        } finally {
            // The row is deleted in finally, so later tests see the store without it even when an
            // assertion fails.
            Store.run(new StringReader("DELETE FROM gm_guaranteeuse WHERE id = 9013"));
        }
    }

    @Test
    void optionsBringInSettledClosedAndOutOfGroupUses() {
        List<String> plain = column(uses(), "u_billno");
        // Without options, settled, closed and out-of-group uses are all left out.
        assertFalse(plain.contains("PB-002") || plain.contains("IF-001") || plain.contains("LC-001") || plain.contains("FL-001"));
        assertFalse(plain.contains("LN-003") || plain.contains("CL-001"));
        ReportForm settled = uses("filter_settled=true");
        assertEquals("B", byKey(settled, "u_billno", "u_gstatus").get("PB-002"));
        assertTrue(column(uses("filter_closed=true"), "u_billno").contains("IF-001"));
        List<String> outGroup = column(uses("filter_outgroup=true"), "u_billno");
        assertTrue(outGroup.contains("LC-001") && outGroup.contains("FL-001"));
        // LN-003 stays out even with the settled option, so that option does not bring in every
        // excluded use.
        assertFalse(column(uses("filter_settled=true"), "u_billno").contains("LN-003"));
    }

    @Test
    void billNumberLinksOpenTheContractAndTheSourceBill() {
        ReportForm form = uses();
        form.link(8, "g_billno");
        form.link(1, "g_billno");
        form.link(1, "u_billno");
        BillShowParameter contract = (BillShowParameter) form.getShownForms().get(0);
        BillShowParameter source = (BillShowParameter) form.getShownForms().get(1);
        assertEquals(List.of("gm_guaranteecontract", 1007L, OperationStatus.VIEW, ShowType.MainNewTabPage),
                List.of(contract.getFormId(), contract.getPkId(), contract.getStatus(), contract.getOpenStyle().getShowType()));
        // The source bill opens by the row's source bill type as form id and its uid as pk, in
        // view status.
        assertEquals(List.of(column(form, "u_gsrcbilltype").get(0), form.getRows().get(0).get("uid"), OperationStatus.VIEW),
                List.of(source.getFormId(), source.getPkId(), source.getStatus()));
        // Three clicks but only two shown forms, so one of the clicks opens nothing.
        assertEquals(2, form.getShownForms().size());
    }

    @Test
    void analysisItemOpensTheAnalysisPage() {
        ReportForm form = open("gm_guaranteeuse_rpt");
        form.item("qinganalysis");
        FormShowParameter shown = form.getShownForms().get(0);
        // The analysis item opens a separate page in a new main tab.
        assertEquals("gm_guaranteeuse_qing", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }
}

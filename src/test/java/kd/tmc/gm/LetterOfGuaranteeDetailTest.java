/*
 * Tests the letter of guarantee detail report for both business types, send and receive. details()
 * fixes the stat currency and the send type, applies the test's extras and searches. The tests
 * cover the base check, the custom start-date range, which letters appear and which columns each
 * type shows, opening from the statistics report with locked filters, required marks that follow
 * the business type, and the bill link to the letter form of its type.
 */
package kd.tmc.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.ReportForm;

/**
 * E1-E4: the letter of guarantee detail report.
 */
class LetterOfGuaranteeDetailTest extends ReportTestSupport {

    private static ReportForm details(String... more) {
        ReportForm form = open("gm_letterofguarantee_dtl", "filter_statcurrency=1", "filter_biztype=send");
        set(form, more);
        form.search();
        return form;
    }

    /**
     * Subtotal and total rows carry no bill number, so null is dropped; the set also merges
     * repeated numbers.
     */
    private static Set<String> billNos(ReportForm form) {
        Set<String> billNos = new HashSet<>(column(form, "billno"));
        billNos.remove(null);
        return billNos;
    }

    @Test
    void searchStopsWhenTheBaseCheckFails() {
        ReportForm form = open("gm_letterofguarantee_dtl", "filter_biztype=send");
        form.search();
        // A failed base check leaves a tip and runs no search.
        assertEquals(List.of("请填写“统计币种”。", 0), List.of(lastTip(form), form.getSearches()));
    }

    @Test
    void customStartRangeNeedsBothEnds() {
        ReportForm form = details("filter_startdate=custom", "startdateranges_startdate=2026-02-01");
        // A custom range with only its start is refused and no search runs.
        assertEquals("自定义开函起始日不能为空", lastTip(form));
        assertEquals(0, form.getSearches());
        set(form, "startdateranges_enddate=2026-02-28");
        form.search();
        // With both ends set, the start date must fall within the custom range read from
        // startdateranges_startdate and startdateranges_enddate, the prefix buildDateRangesFilter
        // joins.
        assertEquals(Set.of("LG-002", "LG-007"), billNos(form));
    }

    @Test
    void oneRowPerLetterButThoseStillRegisteringWithColumnsOfItsBusinessType() {
        ReportForm form = details();
        // LG-005 does not appear among the sent letters.
        assertEquals(Set.of("LG-001", "LG-002", "LG-003", "LG-004", "LG-006", "LG-007"), billNos(form));
        // The stat-currency column holds 560000 for LG-001.
        assertEquals("560000", byKey(form, "billno", "amount_report").get("LG-001"));
        // Send type leads with the applying org and has neither beneficiary nor applier columns.
        assertEquals(List.of("applyorgtext", "currency", "billno"), columns(form).subList(0, 3));
        assertFalse(columns(form).contains("beneficiarytext") || columns(form).contains("applier"));

        set(form, "filter_biztype=receive", "filter_cutoffdate=2026-06-30");
        form.search();
        assertEquals(Set.of("RL-001", "RL-002"), billNos(form));
        // Receive type leads with the beneficiary, adds the applier and drops the applying org and
        // the fee rate.
        assertEquals(List.of("beneficiarytext", "currency", "billno"), columns(form).subList(0, 3));
        assertTrue(columns(form).contains("applier"));
        assertFalse(columns(form).contains("applyorgtext") || columns(form).contains("comprehfeerate"));
    }

    @Test
    void openedFromTheStatisticsItLocksItsFiltersAndShowsRegisteredClaimedAndCancelled() {
        ReportForm stats = open("gm_letterofguarantee_rpt", "filter_statcurrency=1", "filter_biztype=send",
                "filter_hasclaimed=true", "filter_cutoffdate=2026-06-30");
        stats.operation("detail");
        ReportForm form = stats.getOpenedReport();
        assertEquals(true, form.getModel().getValue("lookupdetail"));
        assertEquals(true, form.getModel().getValue("filter_hasclaimed"));
        // Opened from the statistics report, the claimed option carries over and the cut-off field
        // is disabled.
        assertFalse(((FieldEdit) form.getControl("filter_cutoffdate")).isEnabled());
        assertEquals(Set.of("LG-001", "LG-002", "LG-003", "LG-004"), billNos(form));
        // The opened report searches exactly once and shows four sent letters.
        assertEquals(1, form.getSearches());
    }

    @Test
    void dimensionChangeSearchesAndBusinessTypeMovesTheRequiredMark() {
        ReportForm form = details("filter_queryway=orgview", "filter_orgview=8");
        int searches = form.getSearches();
        set(form, "filter_statdim=guaranteetype_currency");
        // A dimension change searches once, and the guarantee type text becomes the first column.
        assertEquals(searches + 1, form.getSearches());
        assertEquals("guaranteetypetext", columns(form).get(0));
        assertTrue(((FieldEdit) form.getControl("filter_orgview")).isMustInput());
        set(form, "filter_biztype=receive");
        assertFalse(((FieldEdit) form.getControl("filter_orgview")).isMustInput());
        // The required mark moves from the org view to the beneficiary's org view when the type
        // changes to receive.
        assertTrue(((FieldEdit) form.getControl("filter_beneficiary_orgv")).isMustInput());
    }

    @Test
    void billNumberOpensTheLetterOfItsBusinessType() {
        ReportForm form = details();
        form.link(1, "billno");
        set(form, "filter_biztype=receive");
        form.search();
        form.link(1, "billno");
        BillShowParameter sent = (BillShowParameter) form.getShownForms().get(0);
        BillShowParameter received = (BillShowParameter) form.getShownForms().get(1);
        assertEquals(List.of("gm_letterofguarantee", OperationStatus.VIEW), List.of(sent.getFormId(), sent.getStatus()));
        // A sent letter opens gm_letterofguarantee in view status, a received one gm_receiveletter
        // by the row's id.
        assertEquals(List.of("gm_receiveletter", form.getRows().get(0).get("id")), List.of(received.getFormId(), received.getPkId()));
    }
}

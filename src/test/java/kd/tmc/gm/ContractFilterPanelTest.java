/*
 * Exercises the guarantor, creditor and guaranteed-party fields of the contract reports' panel,
 * each a type field plus a text field. Clicking a text field opens the list form of the chosen
 * type. A pick fills the text with names and caches the ids comma-joined. Typing is accepted only
 * under type 'other'. Changing the type or clearing the text drops both text and ids. The last
 * test checks that chosen parties narrow the statistics, detail and use reports, where
 * GmReportHelper turns the cached ids or typed text into filters.
 */
package kd.tmc.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.ReportForm;
import kd.bos.list.ListShowParameter;

/**
 * P1-P4: the guarantor, creditor and guaranteed-party fields of the contract reports' panel.
 */
class ContractFilterPanelTest extends ReportTestSupport {

    /**
     * The most recently shown form, cast to a list; each click that opens a picker adds one.
     */
    private static ListShowParameter shownList(ReportForm form) {
        return (ListShowParameter) form.getShownForms().get(form.getShownForms().size() - 1);
    }

    @Test
    void clickPicksFromTheListOfTheType() {
        ReportForm form = open("gm_guaranteecontract_rpt");
        form.click("filter_creditortext");
        // With no creditor type, the click is refused with a tip.
        assertEquals("请先选择债权人类型", lastTip(form));
        set(form, "filter_creditortype=other");
        form.click("filter_creditortext");
        // Type 'other' has no list form in GuaranteeTypeEnum, so the click asks for typed text and
        // opens no list.
        assertEquals("请手工输入。", lastTip(form));
        assertTrue(form.getShownForms().isEmpty());

        set(form, "filter_guaranteetype=tmc_org");
        form.click("filter_guaranteeorgtext");
        // tmc_org picks from bos_org, the same list as the plain org type, allows several picks
        // and passes orgFuncId as a custom parameter.
        assertEquals("bos_org", shownList(form).getFormId());
        assertTrue(shownList(form).isMultiSelect());
        assertEquals("08", shownList(form).getCustomParams().get("orgFuncId"));
        form.pick(List.of(102L, 104L));
        assertEquals("华东公司,上海分公司", form.getModel().getValue("filter_guaranteeorgtext"));
        // Ids are kept in pick order and comma-joined, the form addPartyFilter later splits into a
        // list of Long.
        assertEquals("102,104", form.getPageCache().get("filter_guaranteeorgid"));
        form.click("filter_guaranteeorgtext");
        form.pick(List.of());
        // An empty pick leaves the earlier ids in place.
        assertEquals("102,104", form.getPageCache().get("filter_guaranteeorgid"));

        set(form, "filter_reguatype=tmc_bank");
        form.click("filter_reguatext");
        assertEquals("bd_finorginfo", shownList(form).getFormId());
        form.pick(List.of(301L, 304L));
        // Bank and non-bank types share one list form, yet picking ids 301 and 304 shows a single
        // name under each type.
        assertEquals("工行上海分行", form.getModel().getValue("filter_reguatext"));
        set(form, "filter_reguatype=tmc_otherbank");
        form.click("filter_reguatext");
        form.pick(List.of(301L, 304L));
        assertEquals("华信担保公司", form.getModel().getValue("filter_reguatext"));
        set(form, "filter_reguatype=bd_bizpartner");
        form.click("filter_reguatext");
        assertEquals("bd_bizpartner", shownList(form).getFormId());
    }

    @Test
    void typingIsRefusedUnlessTheTypeIsOther() {
        ReportForm form = open("gm_guaranteecontract_dtl", "filter_creditortype=tmc_bank");
        form.type("filter_creditortext", "工行");
        // Under a list type, typed text is refused with a tip and the field is reset to empty.
        assertEquals("债权人类型非其他类型，不能直接输入，请通过点击选择", lastTip(form));
        assertEquals("", form.getModel().getValue("filter_creditortext"));

        set(form, "filter_cutoffdate=2026-06-30", "filter_currencyunit=1", "filter_reguatype=other");
        form.type("filter_reguatext", "王五");
        assertEquals("王五", form.getModel().getValue("filter_reguatext"));
        set(form, "filter_statdim=guaranteedorg");
        // Typed text under 'other' filters the guaranteed party by that text and leaves one
        // contract.
        assertEquals(List.of("GC-006"), column(form, "billno"));
    }

    @Test
    void changingTheTypeEmptiesTextAndIds() {
        ReportForm form = open("gm_guaranteecontract_rpt", "filter_creditortype=tmc_bank");
        form.click("filter_creditortext");
        form.pick(List.of(301L));
        set(form, "filter_creditortype=tmc_otherbank");
        // A type change empties the text and removes the cached ids, so no ids of the old type
        // remain.
        assertEquals("", form.getModel().getValue("filter_creditortext"));
        assertNull(form.getPageCache().get("filter_creditorid"));

        set(form, "filter_creditortype=tmc_bank");
        form.click("filter_creditortext");
        form.pick(List.of(301L));
        set(form, "filter_creditortext=");
        // Clearing the text also drops the ids, so the report is not narrowed by ids the user no
        // longer sees.
        assertNull(form.getPageCache().get("filter_creditorid"));
    }

    @Test
    void chosenPartiesNarrowEachReport() {
        ReportForm stats = open("gm_guaranteecontract_rpt", "filter_statcurrency=1", "filter_currencyunit=1",
                "filter_cutoffdate=2026-06-30", "filter_guaranteetype=tmc_bank");
        stats.click("filter_guaranteeorgtext");
        stats.pick(List.of(303L));
        set(stats, "filter_statdim=creditor");
        // A bank guarantor picked on the statistics report leaves a single creditor row.
        assertEquals(List.of("客商"), column(stats, "creditortext"));

        ReportForm detail = open("gm_guaranteecontract_dtl", "filter_cutoffdate=2026-06-30", "filter_currencyunit=1",
                "filter_reguatype=tmc_org");
        detail.click("filter_reguatext");
        detail.pick(List.of(104L));
        set(detail, "filter_statdim=guaranteeorg");
        // tmc_org is widened by the helper to both org types; guaranteed party 104 leaves one
        // contract, shown on two rows.
        assertEquals(List.of("GC-002", "GC-002"), column(detail, "billno"));

        ReportForm use = open("gm_guaranteeuse_rpt", "filter_statcurrency=1", "filter_currencyunit=1",
                "filter_cutoffdate=2026-06-30", "filter_creditortype=tmc_bank");
        use.click("filter_creditortext");
        use.pick(List.of(301L));
        // The use report needs its own search after the pick; four rows remain.
        use.search();
        assertEquals(List.of("GC-007", "GC-007", "GC-001"), column(use, "g_billno").subList(0, 3));
        assertEquals(4, use.getRows().size());
    }
}

/*
 * Drives the letter of guarantee statistics report through the form runtime and checks its rows,
 * columns, tips and required marks against the sample data the support class loads. Most tests
 * start from letters(), which opens the report with statistics currency 1, business type send and
 * cut-off 2026-06-30. It then applies further settings in order, so a later value overrides those
 * defaults, and searches once. Changing the dimension or the level runs a search by itself, and
 * the form's search counter confirms this.
 */
package kd.tmc.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.ReportForm;

/**
 * L1-L4: the letter of guarantee statistics report.
 */
class LetterOfGuaranteeRptTest extends ReportTestSupport {

    private static ReportForm letters(String... more) {
        ReportForm form = open("gm_letterofguarantee_rpt", "filter_statcurrency=1", "filter_biztype=send", "filter_cutoffdate=2026-06-30");
        set(form, more);
        form.search();
        return form;
    }

    /**
     * Reads the required mark from the field's editor control; the key must name a FieldEdit
     * control, or the cast throws.
     */
    private static boolean required(ReportForm form, String key) {
        return ((FieldEdit) form.getControl(key)).isMustInput();
    }

    @Test
    void searchNeedsStatCurrencyBusinessTypeAndTheMatchingView() {
        ReportForm form = open("gm_letterofguarantee_rpt", "filter_statcurrency=1");
        form.search();
        // Business type is still empty, so the search stops at the tip that asks for it.
        assertEquals("请填写“业务类型”。", lastTip(form));
        set(form, "filter_biztype=receive", "filter_queryway=orgview", "filter_orgview=8");
        form.search();
        // For receive under the org-view query way, filling the applying org view is not enough,
        // and the tip asks for the beneficiary org view instead.
        assertEquals("请填写“受益人组织视图”。", lastTip(form));
        // Neither blocked search counts as run.
        assertEquals(0, form.getSearches());
    }

    @Test
    void sentLettersByApplyingOrgAndReceivedByBeneficiary() {
        ReportForm form = letters();
        // Each group is followed by a subtotal, and a grand total comes last: 30000 for the head
        // office, 100000 + 560000 = 660000 for the east company, and 30000 + 660000 = 690000 in
        // all.
        assertEquals(List.of("集团总部", "小计", "华东公司", "华东公司", "小计", "合计"), column(form, "applyorgtext"));
        assertEquals(List.of("30000", "30000", "100000", "560000", "660000", "690000"), column(form, "amount_report"));
        // Only these four columns show for the default dimension.
        assertEquals(List.of("applyorgtext", "currency", "amount", "amount_report"), columns(form));

        set(form, "filter_biztype=receive");
        form.search();
        // For received letters the grouping column is the beneficiary, and the fifth row, the
        // grand total, is 110000.
        assertEquals(List.of("华东公司", "小计", "华南公司", "小计", "合计"), column(form, "beneficiarytext"));
        assertEquals("110000", column(form, "amount_report").get(4));
    }

    @Test
    void cutOffLeavesOutClaimedAndCancelledUnlessTicked() {
        // Ticking claimed letters raises the total from 690000 to 740000, so the claimed ones add
        // 50000.
        assertEquals("740000", last(column(letters("filter_hasclaimed=true"), "amount_report")));
        ReportForm late = letters("filter_cutoffdate=2026-09-30");
        // With the cut-off at the end of September the head office group drops out.
        assertEquals(List.of("华东公司", "华东公司", "小计", "合计"), column(late, "applyorgtext"));
        assertEquals("720000", last(column(late, "amount_report")));
        // Ticking cancelled letters with that cut-off adds 30000, taking 720000 to 750000.
        assertEquals("750000", last(column(letters("filter_cutoffdate=2026-09-30", "filter_hascanceled=true"), "amount_report")));
        // A custom start date range over February leaves only the east company's letters.
        ReportForm february = letters("filter_startdate=custom", "startdateranges_startdate=2026-02-01", "startdateranges_enddate=2026-02-28");
        assertEquals(List.of("华东公司", "小计", "合计"), column(february, "applyorgtext"));
    }

    /**
     * Throws on an empty list, so callers rely on the report having at least its total row.
     */
    private static String last(List<String> values) {
        return values.get(values.size() - 1);
    }

    @Test
    void levelOneRollsInstitutionsUpToTheirBankCategory() {
        ReportForm form = letters("filter_statdim=finorginfo_currency");
        // At the default level each institution gets its own subtotal.
        assertEquals(List.of("工行上海分行", "小计", "工行北京分行", "小计", "华信担保公司", "小计", "合计"), column(form, "finorginfotext"));
        set(form, "filter_level=1");
        // At level one both bank branches show under their bank category and share one subtotal,
        // 560000 + 100000 = 660000, while the grand total stays 690000.
        assertEquals(List.of("工商银行", "工商银行", "小计", "华信担保公司", "小计", "合计"), column(form, "finorginfotext"));
        assertEquals(List.of("560000", "100000", "660000", "30000", "30000", "690000"), column(form, "amount_report"));
    }

    @Test
    void dimensionChangeClearsInstitutionAndCurrencyAndSearchesWhileQueryWayMovesTheRequiredMark() {
        ReportForm form = letters("filter_finorginfo=301,302", "filter_currency=1");
        // Counts the searches so far, so that each of the two changes below can be shown to run
        // one search.
        int searches = form.getSearches();
        set(form, "filter_statdim=currency");
        // Changing the dimension empties the institution filter and clears the currency filter.
        assertTrue(((DynamicObjectCollection) form.getModel().getValue("filter_finorginfo")).isEmpty());
        assertNull(form.getModel().getValue("filter_currency"));
        // By currency, the first two rows hold the currency itself, while the total row's label is
        // in currencytext.
        assertEquals(List.of("人民币", "美元", "合计"), Arrays.asList(column(form, "currency").get(0), column(form, "currency").get(1),
                column(form, "currencytext").get(2)));
        set(form, "filter_level=1");
        assertEquals(searches + 2, form.getSearches());

        assertFalse(required(form, "filter_orgview"));
        set(form, "filter_queryway=orgview");
        // Under the org-view query way the required mark is on the applying org view for sent
        // letters.
        assertTrue(required(form, "filter_orgview") && !required(form, "filter_beneficiary_orgv"));
        set(form, "filter_biztype=receive");
        // The mark moves to the beneficiary org view once the business type is receive.
        assertTrue(!required(form, "filter_orgview") && required(form, "filter_beneficiary_orgv"));
    }

    @Test
    void detailOperationOpensTheDetailWithTheFiltersLocked() {
        ReportForm form = open("gm_letterofguarantee_rpt", "filter_statcurrency=1");
        // The detail operation checks the same required filters as search and opens no form while
        // one is empty.
        form.operation("detail");
        assertEquals("请填写“业务类型”。", lastTip(form));
        assertTrue(form.getShownForms().isEmpty());
        form = letters("filter_org=101,102", "filter_statdim=finorginfo_currency");
        form.operation("detail");
        ReportForm detail = form.getOpenedReport();
        // The detail lists the letters by bill number and ends with a row that has no bill number.
        assertEquals(Arrays.asList("LG-004", "LG-002", "LG-001", null), column(detail, "billno"));
        // The org filter reaches the detail disabled but still holding both orgs.
        assertFalse(((FieldEdit) detail.getControl("filter_org")).isEnabled());
        assertEquals(2, ((DynamicObjectCollection) detail.getModel().getValue("filter_org")).size());
    }

    @Test
    void changingTheBeneficiaryViewEmptiesTheBeneficiaryOrgs() {
        ReportForm form = open("gm_letterofguarantee_rpt", "filter_beneficiary_orgv=8", "filter_beneficiary_org=102,103",
                "filter_orgview=8", "filter_org=101");
        set(form, "filter_beneficiary_orgv=9");
        assertTrue(((DynamicObjectCollection) form.getModel().getValue("filter_beneficiary_org")).isEmpty());
        assertEquals(1, ((DynamicObjectCollection) form.getModel().getValue("filter_org")).size());
    }
}

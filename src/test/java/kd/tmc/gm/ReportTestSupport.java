package kd.tmc.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;
import kd.bos.host.Expr;
import kd.bos.host.ReportForm;
import kd.bos.host.Store;

/**
 * Opens the reports through the form runtime on the sample data, as the example does.
 */
abstract class ReportTestSupport {
    private static boolean loaded;

    @BeforeAll
    static synchronized void loadSampleData() {
        if (!loaded) {
            Store.run(new InputStreamReader(ReportTestSupport.class.getResourceAsStream("/sample-data.sql"), StandardCharsets.UTF_8));
            // Every report opened after this runs as org 101.
            RequestContext.get().setOrgId(101L);
            loaded = true;
        }
    }

    /** Opens a report and sets its fields in order, each "field=value", as a user does. */
    static ReportForm open(String formId, String... settings) {
        ReportForm form = ReportForm.open(formId);
        set(form, settings);
        return form;
    }

    static void set(ReportForm form, String... settings) {
        for (String setting : settings) {
            // The limit of 2 keeps a value that contains "=" whole; a setting with no "=" throws.
            String[] field = setting.split("=", 2);
            form.set(field[0], field[1]);
        }
    }

    /** The text of a column in every row (base data by name, amounts without trailing zeros). */
    static List<String> column(ReportForm form, String key) {
        return form.getRows().stream().map(r -> Expr.text(r.get(key))).collect(Collectors.toList());
    }

    /** The last row's value of one column by the value of another (a key column). */
    static Map<String, String> byKey(ReportForm form, String key, String value) {
        // A key keeps the position of its first row even when a later row replaces its value.
        Map<String, String> map = new LinkedHashMap<>();
        for (DynamicObject row : form.getRows()) {
            map.put(Expr.text(row.get(key)), Expr.text(row.get(value)));
        }
        return map;
    }

    static List<String> columns(ReportForm form) {
        return form.getList().getColumns().stream().map(c -> ((ReportColumn) c).getFieldKey()).collect(Collectors.toList());
    }

    /** Pairs of steps: the settings, then the one tip a search gives after them; no search may run. */
    static void assertTipsInTurn(ReportForm form, String[][] steps) {
        // Steps alternate settings and the expected tip, so an odd count of steps throws.
        for (int i = 0; i < steps.length; i += 2) {
            set(form, steps[i]);
            form.search();
            assertEquals(steps[i + 1][0], lastTip(form));
        }
        // Every search must have been refused by a tip.
        assertEquals(0, form.getSearches());
    }

    static String lastTip(ReportForm form) {
        // Null when no tip was shown.
        return form.getTips().isEmpty() ? null : form.getTips().get(form.getTips().size() - 1);
    }
}

package kd.bos.host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

/**
 * Stand-in host: the example. It loads the sample data beside it (or --data FILE), makes the root
 * org of the default org view the current user's org, opens a report by form id and plays the
 * user actions given, printing the tips, the forms opened, the required and locked fields and
 * the report rows. When a project report opens, the next actions go to it.
 * <pre>
 *   FIELD=VALUE      set a filter field (ids for base data, comma ids, yyyy-MM-dd, true/false)
 *   type:FIELD=TEXT  type into a field
 *   click:KEY        click a control
 *   pick:ID,ID       close the list the last click opened with those rows chosen (pick: for none)
 *   item:KEY         click a toolbar item
 *   op:KEY           run an operation
 *   search           run the search
 *   link:ROW:FIELD   click the link in that row (from 1) and column
 * </pre>
 */
public class Example {

    public static void main(String[] args) throws IOException {
        int at = 0;
        Reader data = new InputStreamReader(Example.class.getResourceAsStream("/sample-data.sql"), StandardCharsets.UTF_8);
        if (args.length > 1 && "--data".equals(args[0])) {
            data = Files.newBufferedReader(Path.of(args[1]), StandardCharsets.UTF_8);
            at = 2;
        }
        if (args.length <= at) {
            System.out.println("usage: [--data FILE] FORMID [ACTION ...]");
            return;
        }
        Store.run(data);
        RequestContext.get().setOrgId(Long.parseLong(TmcOrgDataHelper.getOrgRootId(8L)));
        ReportForm form = ReportForm.open(args[at]);
        System.out.println("== " + args[at]);
        String state = "";
        int tips = 0;
        int shown = 0;
        int searches = 0;
        for (int i = at; i < args.length; i++) {
            if (i > at) {
                System.out.println("> " + args[i]);
                act(form, args[i]);
            }
            tips = printNew(form.getTips(), tips, "tip: ");
            shown = printNew(form.getShownForms().stream().map(Example::describe).collect(Collectors.toList()), shown, "shown: ");
            if (!state(form).equals(state)) {
                state = state(form);
                System.out.println(state);
            }
            if (form.getSearches() != searches) {
                searches = form.getSearches();
                printRows(form);
            }
            if (form.getOpenedReport() != null) {
                form = form.getOpenedReport();
                System.out.println("== " + form.getFormShowParameter().getFormId() + " (opened; the next actions go to it)");
                tips = printNew(form.getTips(), 0, "tip: ");
                shown = 0;
                searches = form.getSearches();
                state = state(form);
                System.out.println(state);
                if (searches > 0) {
                    printRows(form);
                }
            }
        }
    }

    private static void act(ReportForm form, String action) {
        String[] parts = action.split(":", 2);
        switch (parts.length > 1 ? parts[0] : action.contains("=") ? "set" : action) {
            case "search":
                form.search();
                break;
            case "click":
                form.click(parts[1]);
                break;
            case "pick":
                form.pick(Arrays.stream(parts[1].split(",")).filter(s -> !s.isEmpty()).map(Long::valueOf).collect(Collectors.toList()));
                break;
            case "item":
                form.item(parts[1]);
                break;
            case "op":
                form.operation(parts[1]);
                break;
            case "link": {
                String[] cell = parts[1].split(":");
                form.link(Integer.parseInt(cell[0]), cell[1]);
                break;
            }
            case "type": {
                String[] field = parts[1].split("=", 2);
                form.type(field[0], field[1]);
                break;
            }
            case "set": {
                String[] field = action.split("=", 2);
                form.set(field[0], field[1]);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private static int printNew(List<String> lines, int from, String prefix) {
        lines.subList(from, lines.size()).forEach(l -> System.out.println(prefix + l));
        return lines.size();
    }

    private static String describe(FormShowParameter p) {
        StringBuilder text = new StringBuilder(p.getFormId()).append(" showType=").append(p.getOpenStyle().getShowType());
        if (p instanceof BillShowParameter) {
            text.append(" pk=").append(((BillShowParameter) p).getPkId()).append(" status=").append(((BillShowParameter) p).getStatus());
        }
        if (p instanceof ListShowParameter) {
            text.append(" filters=").append(((ListShowParameter) p).getListFilterParameter().getQFilters());
        }
        return text.append(" params=").append(p.getCustomParams()).toString();
    }

    private static String state(ReportForm form) {
        List<String> required = new ArrayList<>();
        List<String> locked = new ArrayList<>();
        for (String key : form.meta().fields.keySet()) {
            FieldEdit edit = (FieldEdit) form.getControl(key);
            if (edit.isMustInput()) {
                required.add(key);
            }
            if (!edit.isEnabled()) {
                locked.add(key);
            }
        }
        return "required: " + required + (locked.isEmpty() ? "" : " locked: " + locked);
    }

    private static void printRows(ReportForm form) {
        List<DynamicObject> rows = form.getRows();
        System.out.println("rows: " + rows.size());
        for (int i = 0; i < rows.size(); i++) {
            StringBuilder line = new StringBuilder(String.format("%3d.", i + 1));
            for (Object column : form.getList().getColumns()) {
                String key = ((ReportColumn) column).getFieldKey();
                Object value = rows.get(i).get(key);
                if (value != null) {
                    line.append(' ').append(key).append('=').append(value instanceof Date
                            ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : Expr.text(value));
                }
            }
            System.out.println(line);
        }
    }
}

package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the treasury base library's org helpers, over the org view structure
 * (bos_org_structure: view, org, parent).
 */
public class TmcOrgDataHelper {

    /** The orgs of a view: rowid (org id), orgname, pid (parent org, 0 at the root), isgroupnode, level (root 1). */
    public static DataSet getOrgDateSet(Long viewId) {
        DataSet structure = QueryServiceHelper.queryDataSet("TmcOrgDataHelper", "bos_org_structure",
                "org,org.name orgname,parent", new QFilter[]{new QFilter("view", "=", viewId)}, "org");
        Map<Long, Long> parents = new HashMap<>();
        for (Row row : structure) {
            parents.put(row.getLong("org"), row.getLong("parent"));
        }
        List<Object[]> rows = new ArrayList<>();
        for (Row row : structure) {
            long org = row.getLong("org");
            long level = 1;
            for (Long p = parents.get(org); p != null && parents.containsKey(p) && level <= parents.size(); p = parents.get(p)) {
                level++;
            }
            rows.add(new Object[]{org, row.getString("orgname"), row.getLong("parent"), parents.containsValue(org) ? 1L : 0L, level});
        }
        return new DataSet(new String[]{"rowid", "orgname", "pid", "isgroupnode", "level"}, rows);
    }

    /** The id of the view's root org (the one without a parent in the view), as text. */
    public static String getOrgRootId(long viewId) {
        for (Row row : getOrgDateSet(viewId)) {
            if (row.getLong("level") == 1) {
                return row.getString("rowid");
            }
        }
        return null;
    }

    public static long getCurrentOrgId() {
        return RequestContext.get().getOrgId();
    }
}

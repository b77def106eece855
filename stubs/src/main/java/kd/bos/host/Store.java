package kd.bos.host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.h2.tools.RunScript;

/**
 * Stand-in host: the platform's store, an H2 in-memory database opened on first use and given the
 * schema that ships with the main code (schema.sql). Empty references hold 0, as on the platform,
 * so the schema's foreign keys describe the paths a query may walk and are not enforced.
 */
public final class Store {
    private static Connection connection;
    private static final Map<String, Map<String, String>> REFERENCES = new HashMap<>();

    private Store() {
    }

    public static synchronized Connection connection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection("jdbc:h2:mem:gm;DB_CLOSE_DELAY=-1");
                RunScript.execute(connection, new InputStreamReader(Store.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
                try (Statement st = connection.createStatement()) {
                    st.execute("SET REFERENTIAL_INTEGRITY FALSE");
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    /** Runs a SQL script (the sample data, say) against the store. */
    public static void run(Reader script) {
        try {
            RunScript.execute(connection(), script);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<Object[]> query(String sql, List<Object> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = value(rs.getObject(i + 1));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** One row of a table by id, as column name to value; null when there is none. */
    public static Map<String, Object> row(String table, Object id) {
        try (PreparedStatement ps = connection().prepareStatement("SELECT * FROM " + table + " WHERE id = ?")) {
            ps.setObject(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(Locale.ROOT), value(rs.getObject(i)));
                }
                return row;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(table, e);
        }
    }

    private static Object value(Object v) {
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        return v instanceof BigDecimal ? Expr.norm(v) : v;
    }

    /** The table a column references by the schema's foreign keys, or null. */
    public static synchronized String reference(String table, String column) {
        return REFERENCES.computeIfAbsent(table, Store::foreignKeys).get(column.toLowerCase(Locale.ROOT));
    }

    /** The column of a table that references the target table, or null. */
    public static synchronized String columnReferencing(String table, String target) {
        return REFERENCES.computeIfAbsent(table, Store::foreignKeys).entrySet().stream()
                .filter(e -> e.getValue().equalsIgnoreCase(target)).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** Whether a table of that name exists. */
    public static boolean exists(String table) {
        try (ResultSet rs = connection().getMetaData().getTables(null, null, table.toUpperCase(Locale.ROOT), null)) {
            return rs.next();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> foreignKeys(String table) {
        Map<String, String> keys = new HashMap<>();
        try {
            DatabaseMetaData meta = connection().getMetaData();
            try (ResultSet rs = meta.getImportedKeys(null, null, table.toUpperCase(Locale.ROOT))) {
                while (rs.next()) {
                    keys.put(rs.getString("FKCOLUMN_NAME").toLowerCase(Locale.ROOT), rs.getString("PKTABLE_NAME").toLowerCase(Locale.ROOT));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return keys;
    }
}

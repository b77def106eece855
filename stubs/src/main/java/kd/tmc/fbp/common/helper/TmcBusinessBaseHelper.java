package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.host.Expr;
import kd.bos.host.Store;

/**
 * Stand-in for the treasury base library's business base data helpers: exchange rates from
 * bd_exrate (fromcurrency, tocurrency, rate, effectdate).
 */
public class TmcBusinessBaseHelper {

    /**
     * One row per currency (tarcurrency) with the rate that turns it into the target currency: 1 for
     * the target itself, else the latest rate on or before the date, or the inverse of the latest
     * rate the other way. A currency with neither has no row.
     */
    public static DataSet getExChangeDataSet(List<Long> currencies, Long target, long orgId, Date date, boolean isOrg) {
        List<Object[]> rows = new ArrayList<>();
        for (Long currency : new LinkedHashSet<>(currencies)) {
            BigDecimal rate = target == null ? null : currency.equals(target) ? BigDecimal.ONE : latest(currency, target, date);
            if (rate == null && target != null) {
                BigDecimal inverse = latest(target, currency, date);
                rate = inverse == null ? null : BigDecimal.ONE.divide(inverse, MathContext.DECIMAL64);
            }
            if (rate != null) {
                rows.add(new Object[]{currency, Expr.norm(rate)});
            }
        }
        return new DataSet(new String[]{"tarcurrency", "rate"}, rows);
    }

    private static BigDecimal latest(Long from, Long to, Date date) {
        List<Object> params = new ArrayList<>();
        params.add(from);
        params.add(to);
        params.add(new Timestamp(date.getTime()));
        List<Object[]> rows = Store.query("SELECT rate FROM bd_exrate WHERE fromcurrency = ? AND tocurrency = ? AND effectdate <= ? "
                + "ORDER BY effectdate DESC LIMIT 1", params);
        return rows.isEmpty() ? null : Expr.decimal(rows.get(0)[0]);
    }
}

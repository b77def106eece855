package kd.bos.algo;

/**
 * Stand-in for the platform's row mapping function used by DataSet.map.
 */
public interface MapFunction {
    Object[] map(Row row);

    RowMeta getResultRowMeta();
}

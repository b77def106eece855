package kd.tmc.fbp.common.helper;

import java.util.ArrayList;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;

/**
 * Stand-in for the treasury base library's DataSet helpers.
 */
public class DataSetHelper {
    public static DataSet createEmptyDataSet(String[] fields, DataType[] types) {
        return new DataSet(fields, new ArrayList<>());
    }
}

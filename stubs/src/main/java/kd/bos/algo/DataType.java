package kd.bos.algo;

/**
 * Stand-in for the platform's DataSet field types (only the one the callers name).
 */
public enum DataType {
    StringType
}

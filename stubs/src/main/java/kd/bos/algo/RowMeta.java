package kd.bos.algo;

import java.util.Arrays;

/**
 * Stand-in for the platform's DataSet row meta: the field names in order.
 */
public class RowMeta {
    private final String[] names;

    public RowMeta(String[] names) {
        this.names = names.clone();
    }

    public String[] getFieldNames() {
        return names.clone();
    }

    public int getFieldIndex(String name) {
        int i = indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("no field " + name + " in " + Arrays.toString(names));
        }
        return i;
    }

    int indexOf(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}

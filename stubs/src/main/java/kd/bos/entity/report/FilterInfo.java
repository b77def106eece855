package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's report filter: the filter items handed to a query.
 */
public class FilterInfo {
    private final List<FilterItemInfo> items = new ArrayList<>();

    public List<FilterItemInfo> getFilterItems() {
        return items;
    }

    public FilterItemInfo getFilterItem(String name) {
        return items.stream().filter(i -> i.getPropName().equals(name)).findFirst().orElse(null);
    }

    /** Adds an item, or gives an item of that name the new value. */
    public void addFilterItem(String name, Object value) {
        FilterItemInfo item = getFilterItem(name);
        if (item == null) {
            items.add(new FilterItemInfo(name, value));
        } else {
            item.setValue(value);
        }
    }
}

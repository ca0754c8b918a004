/*
 * Argument checks on lists that throw IllegalArgumentException or hand duplicates to a callback.
 */
package kd.bos.flydb.core.sql.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Assertions {

    private Assertions() {
    }

    public static void requireNonNullItem(List<?> list, String message) {
        for (Object item : list) {
            if (item == null) {
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * Set.add returns false for a name already seen, so the first repeat throws; matching is exact
     * and case-sensitive.
     */
    public static void requireNonDuplicateFieldName(List<String> fieldNames) {
        Set<String> set = new HashSet<>(fieldNames.size());
        for (String fieldName : fieldNames) {
            if (!set.add(fieldName)) {
                throw new IllegalArgumentException("Duplicate fieldName: " + fieldName + " .");
            }
        }
    }

    /**
     * Each index is remembered at its first sighting, and every later repeat calls the handle with
     * the first index and the current one. For example, ["a","b","a","a"] gives (0,2) and (0,3).
     */
    public static void requireNonDuplicate(List<String> list, DuplicateListHandle handle) {
        Map<String, Integer> map = new HashMap<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            if (map.containsKey(list.get(i))) {
                handle.duplicate(list, map.get(list.get(i)), i);
            } else {
                map.put(list.get(i), i);
            }
        }
    }

    public interface DuplicateListHandle {
        void duplicate(List<String> items, int firstIndex, int duplicateIndex);
    }
}

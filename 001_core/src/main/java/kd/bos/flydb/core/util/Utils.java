package kd.bos.flydb.core.util;

import java.util.ArrayList;
import java.util.List;

public final class Utils {

    private Utils() {
    }

    /**
     * The numbers 0 to n - 1 in order: 3 gives [0, 1, 2], 0 an empty list.
     */
    public static List<Integer> expandNumber2List(int n) {
        // A negative n also gives an empty list. Math.max keeps the capacity from going negative,
        // which ArrayList rejects.
        List<Integer> list = new ArrayList<>(Math.max(n, 0));
        for (int i = 0; i < n; i++) {
            list.add(i);
        }
        return list;
    }
}

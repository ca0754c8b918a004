// Stands in for the host platform's class kd.bos.algox.Grouper (a data set split into groups by key fields).
package kd.bos.algox;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Grouper {

    private final DataSetX input;

    private final int[] keys;

    Grouper(DataSetX input, int[] keys) {
        this.input = input;
        this.keys = keys;
    }

    /**
     * Calls the function once per group of rows with equal key values (null equals null), groups
     * in the order their first row came.
     */
    public DataSetX reduceGroup(GroupReduceFunction function) {
        return new DataSetX.Step(input.session, function.getResultRowMeta(), run -> {
            Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
            for (Object[] row : run.rows(input)) {
                run.check();
                groups.computeIfAbsent(DataSetX.key(row, keys), k -> new ArrayList<>()).add(row);
            }
            List<Object[]> rows = new ArrayList<>();
            for (List<Object[]> group : groups.values()) {
                DataSetX.reduce(run, group, function, rows);
            }
            return rows;
        });
    }
}

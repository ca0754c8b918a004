// Stands in for the host platform's class kd.bos.algox.JoinDataSetX (an equi-join of two data sets).
package kd.bos.algox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;

/**
 * The row is all left fields followed by all right fields. Each on() adds an equality, all of
 * which must hold; a null key matches nothing. Outer sides are padded with nulls.
 */
public class JoinDataSetX extends DataSetX {

    private final DataSetX left;

    private final DataSetX right;

    private final boolean keepLeft;

    private final boolean keepRight;

    private final List<Integer> leftKeys = new ArrayList<>();

    private final List<Integer> rightKeys = new ArrayList<>();

    JoinDataSetX(DataSetX left, DataSetX right, boolean keepLeft, boolean keepRight) {
        super(left.session, concat(left.getRowMeta(), right.getRowMeta()));
        this.left = left;
        this.right = right;
        this.keepLeft = keepLeft;
        this.keepRight = keepRight;
    }

    public JoinDataSetX on(String leftField, String rightField) {
        leftKeys.add(left.getRowMeta().getFieldIndex(leftField));
        rightKeys.add(right.getRowMeta().getFieldIndex(rightField));
        return this;
    }

    @Override
    List<Object[]> compute(JobRun run) {
        int leftCount = left.getRowMeta().getFieldCount();
        int rightCount = right.getRowMeta().getFieldCount();
        int[] lk = leftKeys.stream().mapToInt(Integer::intValue).toArray();
        int[] rk = rightKeys.stream().mapToInt(Integer::intValue).toArray();

        List<Object[]> rightRows = run.rows(right);
        Map<List<Object>, List<Integer>> rightByKey = new HashMap<>();
        for (int i = 0; i < rightRows.size(); i++) {
            run.check();
            List<Object> key = DataSetX.key(rightRows.get(i), rk);
            if (!key.contains(null)) {
                rightByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(i);
            }
        }

        List<Object[]> rows = new ArrayList<>();
        boolean[] matchedRight = new boolean[rightRows.size()];
        for (Object[] l : run.rows(left)) {
            run.check();
            List<Object> key = DataSetX.key(l, lk);
            List<Integer> matches = key.contains(null) ? null : rightByKey.get(key);
            if (matches != null) {
                for (int i : matches) {
                    rows.add(combine(l, rightRows.get(i), leftCount, rightCount));
                    matchedRight[i] = true;
                }
            } else if (keepLeft) {
                rows.add(combine(l, null, leftCount, rightCount));
            }
        }
        if (keepRight) {
            for (int i = 0; i < rightRows.size(); i++) {
                run.check();
                if (!matchedRight[i]) {
                    rows.add(combine(null, rightRows.get(i), leftCount, rightCount));
                }
            }
        }
        return rows;
    }

    private static Object[] combine(Object[] l, Object[] r, int leftCount, int rightCount) {
        Object[] row = new Object[leftCount + rightCount];
        if (l != null) {
            System.arraycopy(l, 0, row, 0, leftCount);
        }
        if (r != null) {
            System.arraycopy(r, 0, row, leftCount, rightCount);
        }
        return row;
    }

    private static RowMeta concat(RowMeta left, RowMeta right) {
        String[] names = new String[left.getFieldCount() + right.getFieldCount()];
        DataType[] types = new DataType[names.length];
        System.arraycopy(left.getFieldNames(), 0, names, 0, left.getFieldCount());
        System.arraycopy(right.getFieldNames(), 0, names, left.getFieldCount(), right.getFieldCount());
        System.arraycopy(left.getDataTypes(), 0, types, 0, left.getFieldCount());
        System.arraycopy(right.getDataTypes(), 0, types, left.getFieldCount(), right.getFieldCount());
        return new RowMeta(names, types);
    }
}

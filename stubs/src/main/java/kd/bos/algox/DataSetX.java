// Stands in for the host platform's class kd.bos.algox.DataSetX (a lazily built data set of a job).
package kd.bos.algox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.RowMeta;
import kd.bos.algo.util.AlgoUtil;

/**
 * Each operation only adds a step to the plan and knows its result row meta at once; the rows
 * are computed when the session is committed.
 */
public abstract class DataSetX {

    final JobSession session;

    private final RowMeta rowMeta;

    DataSetX(JobSession session, RowMeta rowMeta) {
        this.session = session;
        this.rowMeta = rowMeta;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    abstract List<Object[]> compute(JobRun run);

    public DataSetX map(MapFunction function) {
        DataSetX input = this;
        return new Step(session, function.getResultRowMeta(), run -> {
            List<Object[]> rows = new ArrayList<>();
            for (Object[] row : run.rows(input)) {
                run.check();
                rows.add(function.map(new RowX(row)).values());
            }
            return rows;
        });
    }

    public DataSetX filter(FilterFunction function) {
        DataSetX input = this;
        return new Step(session, rowMeta, run -> {
            List<Object[]> rows = new ArrayList<>();
            for (Object[] row : run.rows(input)) {
                run.check();
                if (function.test(new RowX(row))) {
                    rows.add(row);
                }
            }
            return rows;
        });
    }

    /**
     * Sorts by a spec like "a asc,b desc" (stable; null is the smallest value).
     */
    public DataSetX orderBy(String spec) {
        Comparator<Object[]> order = null;
        for (String item : spec.split(",")) {
            // "<name> <asc|desc>"; the direction is the last word, so a name may hold spaces.
            String text = item.trim();
            int space = text.lastIndexOf(' ');
            String direction = space < 0 ? "asc" : text.substring(space + 1).toLowerCase(Locale.ROOT);
            if (!"asc".equals(direction) && !"desc".equals(direction)) {
                throw new IllegalArgumentException("bad order item: " + item);
            }
            int index = rowMeta.getFieldIndex(space < 0 ? text : text.substring(0, space).trim());
            Comparator<Object[]> key = (a, b) -> compareValues(a[index], b[index]);
            if ("desc".equals(direction)) {
                key = key.reversed();
            }
            order = order == null ? key : order.thenComparing(key);
        }
        DataSetX input = this;
        Comparator<Object[]> comparator = order;
        return new Step(session, rowMeta, run -> {
            List<Object[]> rows = new ArrayList<>(run.rows(input));
            rows.sort(comparator);
            run.check();
            return rows;
        });
    }

    /**
     * The whole data set is one group, its rows in their order.
     */
    public DataSetX reduceGroup(GroupReduceFunction function) {
        DataSetX input = this;
        return new Step(session, function.getResultRowMeta(), run -> {
            List<Object[]> rows = new ArrayList<>();
            reduce(run, run.rows(input), function, rows);
            return rows;
        });
    }

    public Grouper groupBy(String... keys) {
        int[] indexes = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            indexes[i] = rowMeta.getFieldIndex(keys[i]);
        }
        return new Grouper(this, indexes);
    }

    /**
     * Everything runs in one partition here, so this changes nothing.
     */
    public DataSetX setSingleParallel(boolean singleParallel) {
        return this;
    }

    public JoinDataSetX join(DataSetX right) {
        return new JoinDataSetX(this, right, false, false);
    }

    public JoinDataSetX leftJoin(DataSetX right) {
        return new JoinDataSetX(this, right, true, false);
    }

    public JoinDataSetX rightJoin(DataSetX right) {
        return new JoinDataSetX(this, right, false, true);
    }

    public JoinDataSetX fullJoin(DataSetX right) {
        return new JoinDataSetX(this, right, true, true);
    }

    /**
     * Attaches the sink; it gets the rows when the session is committed.
     */
    public void output(CustomizedOutput output) {
        session.addOutput(this, output);
    }

    static void reduce(JobRun run, List<Object[]> group, GroupReduceFunction function, List<Object[]> out) {
        Iterable<RowX> rows = () -> new Iterator<RowX>() {
            private final Iterator<Object[]> it = group.iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public RowX next() {
                run.check();
                return new RowX(it.next());
            }
        };
        function.reduce(rows, row -> {
            run.check();
            out.add(row.values());
        });
    }

    /**
     * A key value that equals another exactly when the two values are equal as data (1.0 and 1).
     */
    static Object keyValue(Object value) {
        if (value instanceof Number) {
            BigDecimal d = AlgoUtil.toBigDecimal(value);
            return d.signum() == 0 ? BigDecimal.ZERO : d.stripTrailingZeros();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    static List<Object> key(Object[] row, int[] indexes) {
        Object[] key = new Object[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            key[i] = keyValue(row[indexes[i]]);
        }
        return Arrays.asList(key);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return AlgoUtil.toBigDecimal(a).compareTo(AlgoUtil.toBigDecimal(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    static final class Step extends DataSetX {

        private final Function<JobRun, List<Object[]>> body;

        Step(JobSession session, RowMeta rowMeta, Function<JobRun, List<Object[]>> body) {
            super(session, rowMeta);
            this.body = body;
        }

        @Override
        List<Object[]> compute(JobRun run) {
            return body.apply(run);
        }
    }
}

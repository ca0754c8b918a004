/*
 * Computes one output row per group for an algox group-reduce step: the grouping column values,
 * then one value per aggregate call. reduce builds fresh aggregators for each group and streams
 * every row into them, subject to each call's null and distinct filters. It takes the grouping
 * values from the first row of the group. The RowMeta given to the constructor is only stored and
 * returned by getResultRowMeta.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

public class AggregateFunction extends GroupReduceFunction {

    private final RowMeta rowMeta;

    private final List<Integer> groupList;

    private final List<AggCall> aggCallList;

    public AggregateFunction(RowMeta rowMeta, List<Integer> groupList, List<AggCall> aggCallList) {
        this.rowMeta = rowMeta;
        this.groupList = groupList;
        this.aggCallList = aggCallList;
    }

    @Override
    public void reduce(Iterable<RowX> iterable, Collector collector) {
        // <group>, <aggCall>
        Object[] out = new Object[groupList.size() + aggCallList.size()];
        RowX first = null;
        Iterator<RowX> iterator = iterable.iterator();
        Aggregator[] aggs = new Aggregator[aggCallList.size()];
        // A fresh set per call on each reduce, so distinct filtering never spans two groups;
        // non-distinct calls leave their set empty.
        List<Set<Object>> seen = new ArrayList<>(aggCallList.size());
        for (int i = 0; i < aggCallList.size(); i++) {
            AggCall call = aggCallList.get(i);
            aggs[i] = getAgg(call.kind, call.index);
            seen.add(new HashSet<>());
        }
        while (iterator.hasNext()) {
            RowX item = iterator.next();
            // Rows in one group share their grouping columns, so the first row supplies them for
            // the output.
            if (first == null) {
                first = item;
            }
            for (int i = 0; i < aggs.length; i++) {
                AggCall call = aggCallList.get(i);
                // An ignore-null call skips null values, and a distinct call skips values it has seen.
                if (call.ignoreNull && item.get(call.index) == null || call.distinct && !seen.get(i).add(item.get(call.index))) {
                    continue;
                }
                // TODO 优化有参数场景的内存使用
                aggs[i].collect(item.values());
            }
        }
        // A group with no rows emits nothing, not a row of zero counts.
        if (first == null) {
            return;
        }
        // The first groupList.size() slots hold the grouping values in groupList order, and the
        // aggregates follow in aggCallList order.
        for (int i = 0; i < groupList.size(); i++) {
            out[i] = first.get(groupList.get(i));
        }
        int offset = groupList.size();
        for (int i = 0; i < aggs.length; i++) {
            out[i + offset] = aggs[i].getValue();
        }
        collector.collect(new RowX(out));
    }

    public RowMeta getResultRowMeta() {
        return rowMeta;
    }

    /**
     * COUNT, SUM, AVG, MAX and MIN are supported; index is ignored by Count.
     */
    private static Aggregator getAgg(SqlKind kind, int index) {
        switch (kind) {
            case FUNC_COUNT:
                return new Count();
            case FUNC_SUM:
                return new Sum(index);
            case FUNC_AVG:
                return new Avg(index);
            case FUNC_MAX:
                return new Max(index);
            case FUNC_MIN:
                return new Min(index);
            default:
                // Any other kind fails while the aggregators for the first group are being built,
                // before any row is read.
                throw Exceptions.of(ErrorCode.UnsupportedAggregateFunction, kind.getName());
        }
    }

    public interface Aggregator extends Serializable {

        void collect(Object[] row);

        Object getValue();
    }

    public static class Count implements Aggregator {

        private long count = 0;

        @Override
        public void collect(Object[] row) {
            count += 1;
        }

        @Override
        public Object getValue() {
            return count;
        }
    }

    public static class Max implements Aggregator {

        private Object value;

        private final int index;

        public Max(int index) {
            this.index = index;
        }

        @Override
        public void collect(Object[] row) {
            // Unlike Min, there is no branch that seeds the first value, so the starting result
            // depends on how AggUtil.compare treats a null left operand.
            if (AggUtil.compare(value, row[index]) < 0) {
                value = row[index];
            }
        }

        @Override
        public Object getValue() {
            return value;
        }
    }

    public static class Min implements Aggregator {

        private Object value;

        private final int index;

        public Min(int index) {
            this.index = index;
        }

        @Override
        public void collect(Object[] row) {
            // The first collected value seeds the minimum. If that value is null, this branch runs
            // again for the next row.
            if (value == null) {
                value = row[index];
                return;
            }
            if (AggUtil.compare(value, row[index]) > 0) {
                value = row[index];
            }
        }

        @Override
        public Object getValue() {
            return value;
        }
    }

    public static class Sum implements Aggregator {

        /**
         * Starts at integer 0, so a group whose values were all filtered out sums to 0, not null.
         */
        private Object value = 0;

        private final int index;

        public Sum(int index) {
            this.index = index;
        }

        @Override
        public void collect(Object[] row) {
            value = AggUtil.add(value, row[index]);
        }

        @Override
        public Object getValue() {
            return value;
        }
    }

    /**
     * The mean of the non-null values, null when there is none.
     */
    public static class Avg implements Aggregator {

        /**
         * Starts null and is built up with AggUtil.add; it is read only once count is above zero.
         */
        private Object sum;

        private long count = 0;

        private final int index;

        public Avg(int index) {
            this.index = index;
        }

        @Override
        public void collect(Object[] row) {
            if (row[index] != null) {
                sum = AggUtil.add(sum, row[index]);
                count += 1;
            }
        }

        @Override
        public Object getValue() {
            // The sum passes through its string form into BigDecimal and is divided to 10 places,
            // rounding half up: a sum of 10 over 3 values gives 3.3333333333.
            return count == 0 ? null : new BigDecimal(sum.toString()).divide(BigDecimal.valueOf(count), 10, RoundingMode.HALF_UP);
        }
    }

    public static class AggCall implements Serializable {

        public final SqlKind kind;

        /**
         * The input column that the null and distinct filters test and that the aggregator reads.
         */
        public final Integer index;

        /**
         * When set, each value is collected only the first time it appears in the group, using
         * equals and hashCode through a HashSet.
         */
        public final boolean distinct;

        public final boolean ignoreNull;

        public final DataType type;

        public AggCall(SqlKind kind, Integer index, boolean distinct, boolean ignoreNull, DataType type) {
            this.kind = kind;
            this.index = index;
            this.distinct = distinct;
            this.ignoreNull = ignoreNull;
            this.type = type;
        }
    }

}

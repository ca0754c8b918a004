/*
 * Drives aggregate functions directly, one row at a time. The first test feeds MAX, MIN and SUM
 * the same single-column rows of nulls and mixed number classes. The second runs a whole
 * AggregateFunction over four rows and reads its single output row.
 */
package kd.bos.flydb.core.interpreter.algox;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.algox.RowX;
import kd.bos.flydb.core.sql.tree.SqlKind;
import org.junit.jupiter.api.Test;

/**
 * MAX, MIN and SUM over a column holding nulls and mixed number classes: nulls are skipped.
 */
class AggregatorTest {

    @Test
    void nullsAreSkippedAndNumbersCompareByValue() {
        // Three nulls among 3, 2.5 and 7L: the expected MAX is 7L, MIN is the BigDecimal 2.5, and
        // SUM is 3 + 2.5 + 7 = 12.5 as a BigDecimal.
        Object[][] rows = {{null}, {3}, {null}, {new BigDecimal("2.5")}, {7L}, {null}};
        AggregateFunction.Max max = new AggregateFunction.Max(0);
        AggregateFunction.Min min = new AggregateFunction.Min(0);
        AggregateFunction.Sum sum = new AggregateFunction.Sum(0);
        for (Object[] row : rows) {
            max.collect(row);
            min.collect(row);
            sum.collect(row);
        }
        assertEquals(7L, max.getValue());
        assertEquals(new BigDecimal("2.5"), min.getValue());
        assertEquals(new BigDecimal("12.5"), sum.getValue());

        AggregateFunction.Sum ints = new AggregateFunction.Sum(0);
        ints.collect(new Object[]{Integer.MAX_VALUE});
        ints.collect(new Object[]{1});
        // Expects 2147483648 as a long; an int sum would wrap to Integer.MIN_VALUE.
        assertEquals(Integer.MAX_VALUE + 1L, ints.getValue());
    }

    @Test
    void distinctAndIgnoreNullCallsSkipTheirRows() {
        List<RowX> rows = Arrays.asList(new RowX(new Object[]{2}), new RowX(new Object[]{null}), new RowX(new Object[]{2}), new RowX(new Object[]{5}));
        // With no group keys, all four rows form one group. The COUNT call is expected to skip the
        // null row (2, 2, 5 gives 3), and the SUM call to add the repeated 2 once (2 + 5 = 7).
        AggregateFunction function = new AggregateFunction(null, Collections.emptyList(), Arrays.asList(
                new AggregateFunction.AggCall(SqlKind.FUNC_COUNT, 0, false, true, null),
                new AggregateFunction.AggCall(SqlKind.FUNC_SUM, 0, true, false, null)));
        List<RowX> out = new ArrayList<>();
        function.reduce(rows, out::add);
        assertEquals(Arrays.asList(3L, 7), Arrays.asList(out.get(0).values()));
    }
}

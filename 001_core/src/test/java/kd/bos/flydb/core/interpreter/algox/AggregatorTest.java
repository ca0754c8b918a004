package kd.bos.flydb.core.interpreter.algox;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * MAX, MIN and SUM over a column holding nulls and mixed number classes: nulls are skipped.
 */
class AggregatorTest {

    @Test
    void nullsAreSkippedAndNumbersCompareByValue() {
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
        assertEquals(Integer.MAX_VALUE + 1L, ints.getValue());
    }
}

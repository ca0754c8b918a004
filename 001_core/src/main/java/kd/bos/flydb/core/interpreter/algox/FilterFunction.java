/*
 * Adapts a scalar evaluation into a row filter: each row's values are evaluated, and the row is
 * kept only when the result is true.
 */
package kd.bos.flydb.core.interpreter.algox;

import kd.bos.algox.RowX;
import kd.bos.flydb.core.interpreter.scalar.ScalarEvaluation;

public class FilterFunction extends kd.bos.algox.FilterFunction {
    private ScalarEvaluation evaluation;
    public FilterFunction(ScalarEvaluation evaluation){
        this.evaluation = evaluation;
    }
    @Override
    public boolean test(RowX rowX) {
        Object value = evaluation.eval(rowX.values());
        // A null result drops the row; without this check, unboxing null in the cast below would
        // throw a NullPointerException.
        if(value == null){
            return false;
        }
        // 这里可以使用强制转型
        return (boolean)value;
    }
}

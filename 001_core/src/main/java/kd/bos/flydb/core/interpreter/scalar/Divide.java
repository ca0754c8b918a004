/*
 * Evaluates the quotient of two numeric child expressions, with the result type taken from the
 * higher-precision type of both operands; a null operand gives null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class Divide extends BaseScalarEvaluation {
    private static final long serialVersionUID = -1191430475566879825L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public Divide(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = TYPECOERCION.higherPrecision4NumberType(left.getType(), right.getType());
    }

    @Override
    public Object eval(Object[] inputs) {
        Object o1 = left.eval(inputs);
        Object o2 = right.eval(inputs);
        if (o1 == null || o2 == null)
            return null;
        BigDecimal l = EvaluationUtil.toBigDecimal(left.getType(), o1);
        BigDecimal r = EvaluationUtil.toBigDecimal(right.getType(), o2);
        //除数为零时结果为空
        if (BigDecimal.ZERO.compareTo(r) == 0) return null;
        // divide with only a rounding mode keeps the dividend's scale and truncates toward zero: 7
        // / 2 gives 3, 7.0 / 2 gives 3.5 and -7 / 2 gives -3, before convertResult narrows the
        // result.
        return EvaluationUtil.convertResult(type, l.divide(r, RoundingMode.DOWN));

    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}

/*
 * Evaluates the sum of two child expressions, with the result type taken from the higher-precision
 * numeric type of the two operands; a null operand gives null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

public class Add extends BaseScalarEvaluation {
    private static final long serialVersionUID = -2441204089778201197L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public Add(ScalarEvaluation left, ScalarEvaluation right) {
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
        // Both operands are added as BigDecimal and then narrowed to the result type, so 1 plus
        // 2.5 is 3.5, which convertResult would cut to 3 if the result type were INT.
        return EvaluationUtil.convertResult(type, l.add(r));
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}

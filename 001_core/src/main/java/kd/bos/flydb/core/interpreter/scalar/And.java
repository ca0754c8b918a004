/*
 * Evaluates a logical AND of two child expressions and gives a boolean-typed result that may be
 * null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class And extends BaseScalarEvaluation {
    private static final long serialVersionUID = -30175606468303787L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public And(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        type = DataTypeFactory.instance.buildBoolean();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object leftValue = this.left.eval(inputs);
        // Both sides are evaluated before any test, so the right operand runs even when the left
        // one is false; a non-null operand that is not a Boolean fails the casts below.
        Object rightValue = this.right.eval(inputs);
        // A false operand gives false even when the other side is null; otherwise any null operand
        // gives null.
        if (Boolean.FALSE.equals(leftValue) || Boolean.FALSE.equals(rightValue)) return false;
        if (leftValue == null || rightValue == null) return null;
        return (Boolean) leftValue && (Boolean) rightValue;
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}

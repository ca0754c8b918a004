/*
 * Evaluates whether two child expressions are equal and returns a non-null Boolean in every case,
 * leaving the comparison to EvaluationUtil.equal.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Equals extends BaseScalarEvaluation {
    //两个 NULL 在这里视为相等，与 SQL 的 NULL 判等语义不同
    private static final long serialVersionUID = 8499094300526327227L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public Equals(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = DataTypeFactory.instance.buildBoolean();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object leftValue = this.left.eval(inputs);
        Object rightValue = this.right.eval(inputs);
        // Numbers compare by value across classes, so Integer 1 equals Long 1 and BigDecimal 1.00;
        // other Comparable values use compareTo.
        return EvaluationUtil.equal(leftValue, rightValue);
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}

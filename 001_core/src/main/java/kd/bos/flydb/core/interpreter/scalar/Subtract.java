/*
 * Computes left minus right. A null on either side yields null. Each value is turned into a
 * BigDecimal using its own declared type, and the difference is converted to a result type that
 * TYPECOERCION picks from both operand types.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

public class Subtract extends BaseScalarEvaluation {

  private static final long    serialVersionUID = 9058873189380834464L;
  private ScalarEvaluation     left;
  private ScalarEvaluation     right;

  public Subtract(ScalarEvaluation left, ScalarEvaluation right) {
    this.left  = left;
    this.right = right;
    this.type = TYPECOERCION.higherPrecision4NumberType(left.getType(), right.getType());
  }

  @Override
  public Object eval(Object[] inputs) {
    // Both children are evaluated before the null check, so the right child still runs when the
    // left one is null.
    Object leftValue  = left.eval(inputs);
    Object rightValue = right.eval(inputs);
    if (leftValue == null || rightValue == null) {
      return null;
    }

    BigDecimal l = EvaluationUtil.toBigDecimal(left.getType(), leftValue);
    BigDecimal r = EvaluationUtil.toBigDecimal(right.getType(), rightValue);
    return EvaluationUtil.convertResult(this.type, l.subtract(r));
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(left, right);
  }
}

/*
 * Multiplies two numeric operands as BigDecimal, returning null if either is null. The exact
 * product is converted to the result type picked in the constructor from both operand types.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

public class Multiply extends BaseScalarEvaluation {
  private static final long serialVersionUID = 4204393064961230873L;
  private ScalarEvaluation left;
  private ScalarEvaluation right;

  public Multiply(ScalarEvaluation left, ScalarEvaluation right) {
    this.left = left;
    this.right = right;
    this.type = TYPECOERCION.higherPrecision4NumberType(left.getType(), right.getType());
  }

  @Override
  public Object eval(Object[] inputs) {
    Object leftValue = left.eval(inputs);
    Object rightValue = right.eval(inputs);
    if(leftValue == null || rightValue == null){
      return null;
    }

    BigDecimal l = EvaluationUtil.toBigDecimal(left.getType(), leftValue);
    BigDecimal r = EvaluationUtil.toBigDecimal(right.getType(), rightValue);
    // BigDecimal.multiply is exact and adds the scales, for example 1.5 × 2.25 = 3.375; any
    // narrowing happens only in convertResult.
    return EvaluationUtil.convertResult(this.type, l.multiply(r));
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }
}

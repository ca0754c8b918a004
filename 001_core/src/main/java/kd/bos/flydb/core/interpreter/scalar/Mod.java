/*
 * Computes the remainder of two numeric operands through BigDecimal arithmetic. It then converts
 * the remainder to the numeric type that the constructor chose from both operand types.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.flydb.core.sql.type.SqlTypeName;

public class Mod extends BaseScalarEvaluation {
  private static final long serialVersionUID = 5947564064734144144L;
  private ScalarEvaluation left;
  private ScalarEvaluation right;

  public Mod(ScalarEvaluation left, ScalarEvaluation right) {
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
    // A STRING operand yields null rather than an error.
    if(left.getType().getTypeName() == SqlTypeName.STRING || right.getType().getTypeName() == SqlTypeName.STRING){
      return null;
    }
    BigDecimal l, r;

    l = EvaluationUtil.toBigDecimal(left.getType(), leftValue);
    r = EvaluationUtil.toBigDecimal(right.getType(), rightValue);
    // A zero divisor yields null instead of an ArithmeticException. The remainder keeps the
    // dividend's sign, for example -7 mod 3 gives -1.
    if(r.compareTo(BigDecimal.ZERO) == 0){
      return null;
    }
    return EvaluationUtil.convertResult(this.type, l.divideAndRemainder(r)[1]);
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }

}

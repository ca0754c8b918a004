/*
 * Evaluates logical OR with three-valued logic over Boolean operands. Both sides are always
 * evaluated, with no short-circuit.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class OR extends BaseScalarEvaluation {
  private static final long serialVersionUID = -1496820118551102722L;
  private ScalarEvaluation left;
  private ScalarEvaluation right;

  public OR(ScalarEvaluation left, ScalarEvaluation right) {
    this.left = left;
    this.right = right;
    this.type = DataTypeFactory.instance.buildBoolean();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object leftValue = left.eval(inputs);
    Object rightValue = right.eval(inputs);
    // A true operand gives true even when the other side is null; otherwise any null operand
    // gives null.
    if(Boolean.TRUE.equals(leftValue) || Boolean.TRUE.equals(rightValue)){
      return true;
    }
    if(leftValue == null || rightValue == null){
      return null;
    }

    // Reached only when both values are non-null and neither is TRUE, so Boolean operands give
    // false here; a non-Boolean value fails the cast.
    return (Boolean) leftValue || (Boolean) rightValue;
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }
}

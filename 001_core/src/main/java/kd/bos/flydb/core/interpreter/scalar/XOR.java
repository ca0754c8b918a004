/*
 * Computes the boolean exclusive-or of two child expressions, with a boolean result type. A null
 * on either side yields null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class XOR extends BaseScalarEvaluation {

  private static final long    serialVersionUID = -6336252688126360066L;
  private ScalarEvaluation     left;
  private ScalarEvaluation     right;

  public XOR(ScalarEvaluation left, ScalarEvaluation right) {
    this.left  = left;
    this.right = right;
    this.type  = DataTypeFactory.instance.buildBoolean();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object leftValue = left.eval(inputs);
    Object rightValue = right.eval(inputs);
    if (leftValue == null || rightValue == null) {
      return null;
    }

    // Both values are unboxed as Boolean, so a value of any other class throws ClassCastException.
    boolean leftBoolean = (boolean) leftValue;
    boolean rightBoolean = (boolean) rightValue;
    // When left is true the result is the inverse of right, and otherwise it equals right. So true
    // and true give false, and false and true give true.
    if (leftBoolean) {
      return !rightBoolean;
    }
    return rightBoolean;
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }
}

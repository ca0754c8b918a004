/*
 * Implements the not-equal operator by negating EvaluationUtil.equal on the two operand values.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class NotEquals extends BaseScalarEvaluation {
  private static final long serialVersionUID = -6541924991327192702L;
  private ScalarEvaluation left;
  private ScalarEvaluation right;

  public NotEquals(ScalarEvaluation left, ScalarEvaluation right) {
    this.left = left;
    this.right = right;
    this.type = DataTypeFactory.instance.buildBoolean();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object leftValue = left.eval(inputs);
    Object rightValue = right.eval(inputs);

    // No null check comes first, so a null operand still gives a Boolean: the negation of whatever
    // EvaluationUtil.equal returns for it, never null.
    return !EvaluationUtil.equal(leftValue, rightValue);
  }


  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }
}

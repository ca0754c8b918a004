/*
 * Implements the SQL > operator on one input row. Both operands are evaluated against the same
 * row, and a null on either side gives null. Otherwise the left operand's type category picks the
 * comparison, and its result is tested for being above zero.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

public class GT extends BaseScalarEvaluation {
  private static final long serialVersionUID = 4512012427573636718L;
  private ScalarEvaluation left;
  private ScalarEvaluation right;

  public GT(ScalarEvaluation left, ScalarEvaluation right) {
    this.left = left;
    this.right = right;
    this.type = DataTypeFactory.instance.buildBoolean();
  }

  @Override
  public Object eval(Object[] inputs) {

    Object leftValue = left.eval(inputs);
    Object rightValue = right.eval(inputs);
    if(leftValue == null || rightValue == null){
      return null;
    }

    // Only the left type decides the branch. NUMBER and BOOLEAN cast the right value to the left's
    // Java type, while STRING turns it into text, so 'b' > 1 compares 'b' with '1' and is true.
    SqlTypeCategory typeCategory = left.getType().getCategory();

    switch (typeCategory) {
      case NUMBER:
        return EvaluationUtil.compareNumber((Number) leftValue, (Number) rightValue) > 0;

      case STRING:

        return ((String) leftValue).compareTo(rightValue.toString()) > 0;

      case DATE:
        return EvaluationUtil.compareDateCategory(leftValue, rightValue, left.getType().getTypeName()) > 0;

      case BOOLEAN:
        return EvaluationUtil.compareBoolean((Boolean) leftValue, (Boolean) rightValue) > 0;
      default:
        throw Exceptions.of(ErrorCode.OperatorNotSupported, "GT", left.getType().getCategory(), ">", right.getType().getCategory());
    }
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }
}

/*
 * Implements the SQL < operator for a row. A null in either operand makes the result null. A
 * non-null pair is compared by the left operand's type category, and the result is tested for
 * being negative.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

public class LT extends BaseScalarEvaluation {
  private static final long serialVersionUID = -4968791512077714948L;
  private ScalarEvaluation left;
  private ScalarEvaluation right;

  public LT(ScalarEvaluation left, ScalarEvaluation right) {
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

    // The right operand's category is used only in the error message; the Java cast in each branch
    // is what requires the right value to match.
    SqlTypeCategory typeCategory = left.getType().getCategory();

    switch (typeCategory) {
      case NUMBER:
        return EvaluationUtil.compareNumber((Number) leftValue, (Number) rightValue) < 0;

      case STRING:

        // Case matters: 'Z' < 'a' is true since uppercase letters have smaller code units than
        // lowercase ones.
        return ((String) leftValue).compareTo(rightValue.toString()) < 0;

      case DATE:
        return EvaluationUtil.compareDateCategory(leftValue, rightValue, left.getType().getTypeName()) < 0;

      case BOOLEAN:
        return EvaluationUtil.compareBoolean((Boolean) leftValue, (Boolean) rightValue) < 0;
      default:
        throw Exceptions.of(ErrorCode.OperatorNotSupported, "LT", left.getType().getCategory(), "<", right.getType().getCategory());
    }
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }
}

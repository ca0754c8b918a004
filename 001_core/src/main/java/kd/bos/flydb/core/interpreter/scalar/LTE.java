/*
 * Implements the SQL <= operator for a row. It gives null if either side is null; otherwise it is
 * true when the comparison chosen by the left operand's type category returns zero or less.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

public class LTE extends BaseScalarEvaluation {
  private static final long serialVersionUID = -4174533632208437226L;
  private ScalarEvaluation left;
  private ScalarEvaluation right;

  public LTE(ScalarEvaluation left, ScalarEvaluation right) {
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

    // Dates go to EvaluationUtil.compareDateCategory uncast, together with the left type name.
    SqlTypeCategory typeCategory = left.getType().getCategory();

    switch (typeCategory) {
      case NUMBER:
        return EvaluationUtil.compareNumber((Number) leftValue, (Number) rightValue) <= 0;

      case STRING:

        // Any right value is accepted here through toString. For example, 'abc' <= 5 compares
        // 'abc' with '5' and is false, as 'a' follows '5'.
        return ((String) leftValue).compareTo(rightValue.toString()) <= 0;

      case DATE:
        return EvaluationUtil.compareDateCategory(leftValue, rightValue, left.getType().getTypeName()) <= 0;

      case BOOLEAN:
        return EvaluationUtil.compareBoolean((Boolean) leftValue, (Boolean) rightValue) <= 0;
      default:
        throw Exceptions.of(ErrorCode.OperatorNotSupported, "LTE", left.getType().getCategory(), "<=", right.getType().getCategory());
    }
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }
}

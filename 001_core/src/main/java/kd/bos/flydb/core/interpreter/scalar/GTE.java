/*
 * Implements the SQL >= operator for one input row. It returns null when either operand is null;
 * otherwise it compares by the left operand's type category, so equal values give true.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

public class GTE extends BaseScalarEvaluation {
  private static final long serialVersionUID = -8376492883935109922L;
  private ScalarEvaluation left;
  private ScalarEvaluation right;

  public GTE(ScalarEvaluation left, ScalarEvaluation right) {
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
    // The category comes from the left operand alone. Any category not listed raises
    // OperatorNotSupported, naming both operands' categories.
    SqlTypeCategory typeCategory = left.getType().getCategory();

    switch (typeCategory) {
      case NUMBER:
        return EvaluationUtil.compareNumber((Number) leftValue, (Number)rightValue) >= 0;

      case STRING:
        // Strings compare lexicographically by UTF-16 code unit, so '10' >= '9' is false because
        // '1' sorts before '9'.
        return ((String) leftValue).compareTo(rightValue.toString()) >= 0;

      case DATE:
        return EvaluationUtil.compareDateCategory(leftValue, rightValue, left.getType().getTypeName()) >= 0;

      case BOOLEAN:
        return EvaluationUtil.compareBoolean((Boolean)leftValue, (Boolean)rightValue) >= 0;

      default:
        throw Exceptions.of(ErrorCode.OperatorNotSupported, "GTE", left.getType().getCategory(), ">=", right.getType().getCategory());
    }
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }
}

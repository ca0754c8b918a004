/*
 * Evaluates LIKE and NOT LIKE, chosen by isLikeType, recognizing '%' only at the ends of the
 * pattern. The pattern is trimmed and stripped of one leading and one trailing '%'. The remaining
 * text is then matched against the left value with contains, endsWith, startsWith or equality.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

public class LikeOrNot extends BaseScalarEvaluation {
  private static final long serialVersionUID = 6872011239669070660L;
  private final ScalarEvaluation leftEvaluation;
  private final ScalarEvaluation rightEvaluation;
  private final boolean isLikeType;

  public LikeOrNot(ScalarEvaluation leftEvaluation, ScalarEvaluation rightEvaluation, boolean isLikeType) {
    this.leftEvaluation = leftEvaluation;
    this.rightEvaluation = rightEvaluation;
    this.isLikeType = isLikeType;
    this.type = DataTypeFactory.instance.buildBoolean();
  }

  @Override
  public Object eval(Object[] inputs) {
    DataType leftType = leftEvaluation.getType();
    DataType rightType = rightEvaluation.getType();
    Object leftValue = leftEvaluation.eval(inputs);
    Object rightValue = rightEvaluation.eval(inputs);
    if(leftValue == null){
      // A null left value gives false for LIKE and true for NOT LIKE, before the pattern or
      // operand types are checked.
      return !isLikeType;
    }
    if(rightValue == null){
      throw Exceptions.of(ErrorCode.LikePatternNull);
    }
    // Types are checked only after the null checks, so a row with a null left value never reaches
    // them.
    if(leftType.getCategory() != SqlTypeCategory.STRING){
      throw Exceptions.of(ErrorCode.LikePatternRequireStringType, leftType.getTypeName().name());
    }
    if(rightType.getCategory() != SqlTypeCategory.STRING){
      throw Exceptions.of(ErrorCode.LikePatternRequireStringType, rightType.getTypeName().name());
    }

    // A '%' inside the pattern, and any '_', are compared literally. For example, '%ab%' becomes
    // contains("ab"), while 'a%b' matches only the exact text 'a%b'.
    String pattern = rightValue.toString().trim();
    boolean leftLike = false, rightLike = false;
    if(pattern.startsWith("%")){
      leftLike = true;
      pattern = pattern.substring(1);
    }
    if(pattern.endsWith("%")){
      rightLike = true;
      pattern = pattern.substring(0, pattern.length() - 1);
    }
    if(leftLike && rightLike){
      return this.isLikeType == leftValue.toString().contains(pattern);
    }
    // A pattern of '%' alone becomes empty after the leading strip, has no trailing '%' left, and
    // goes to endsWith(""), which matches every string.
    if(leftLike){
      return this.isLikeType == leftValue.toString().endsWith(pattern);
    }
    if(rightLike){
      return this.isLikeType == leftValue.toString().startsWith(pattern);
    }
    return this.isLikeType == leftValue.equals(pattern);
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Arrays.asList(this.leftEvaluation, this.rightEvaluation);
  }
}

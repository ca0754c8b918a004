/*
 * Implements a three-argument SUBSTRING: the first child gives the string, the second a 1-based
 * start and the third a length. The result keeps the first argument's type.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

public class SubString extends BaseScalarEvaluation {

  private static final long    serialVersionUID = 3617005693549829154L;
  private List<ScalarEvaluation> evaluationList;

  public SubString(ScalarEvaluation... evaluations) {
    evaluationList = Arrays.asList(evaluations);

    // Exactly three children are needed, so a call with two or four arguments fails when the node
    // is built, before any row is evaluated.
    if (evaluationList.size() != 3) {
      throw Exceptions.of(ErrorCode.FunctionRequireArgument, "SUBSTRING", "3");
    }

    this.type = evaluations[0].getType();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object value = evaluationList.get(0).eval(inputs);
    if (value == null) {
      return null;
    }

    if (value instanceof String) {
      ScalarEvaluation fromEval  = evaluationList.get(1);
      ScalarEvaluation countEval = evaluationList.get(2);
      // The start and length are checked by their declared type categories before they are
      // evaluated, so a non-number declaration fails on every row where the string is non-null.
      if (fromEval.getType().getCategory() == SqlTypeCategory.NUMBER
          && countEval.getType().getCategory() == SqlTypeCategory.NUMBER) {

        Object fromValue  = fromEval.eval(inputs);
        Object countValue = countEval.eval(inputs);
        // A null start or count gives null.
        if (fromValue == null || countValue == null) {
          return null;
        }
        int    length = ((String) value).length();
        // intValue drops any fractional part for the standard numeric classes, so a start of 2.7
        // acts as 2.
        int    from   = ((Number) fromValue).intValue();
        int    count  = ((Number) countValue).intValue();

        // from 大于 string 的长度，返回空串
        // length < from + count 返回最后长度
        if (length == 0 || count == 0) {
          // This runs before the negative-count test, so an empty string or a zero count gives ""
          // even if the count is negative.
          return "";
        }
        if (count < 0) {
          throw Exceptions.of(ErrorCode.NegativeSubstringLength);
        }
        // A start of zero or below counts from the first character, so a start of -3 acts as 1.
        if (from <= 0) {
          from = 1;
        }
        if (from > length) {
          return "";
        }

        from--;
        // After the start becomes a 0-based index, a range past the end is cut at the length. For
        // "abcdef", start 5 and count 10 give index 4; 4 + 10 > 6, so the result is substring(4,
        // 6) = "ef". Start 2 and count 3 give "bcd".
        return from + count > length ? ((String) value).substring(from, length) : ((String) value).substring(from, from + count);
      } else {
        throw Exceptions.of(ErrorCode.SubStringRequireNumberArgument);
      }
    } else {
      throw Exceptions.of(ErrorCode.SubStringRequireStringArgument);
    }
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return evaluationList;
  }
}

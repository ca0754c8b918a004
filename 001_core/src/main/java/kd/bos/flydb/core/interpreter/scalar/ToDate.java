/*
 * Parses a character value into a java.sql.Date using DATE_FORMATTER. A null passes through, and
 * other values raise a cast error.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToDate extends BaseScalarEvaluation {

  private static final long    serialVersionUID = 3825568193718067369L;
  private ScalarEvaluation     child;

  public ToDate(ScalarEvaluation child) {
    this.child = child;
    this.type = DataTypeFactory.instance.buildDate();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object date = child.eval(inputs);
    if (date == null) {
      return null;
    }
    if (date instanceof CharSequence) {
      try {
        return Date.valueOf(LocalDate.parse((CharSequence) date, DATE_FORMATTER));
      } catch (Exception e) {
        // Any parse failure is reported as CastError, carrying the rejected text and the date
        // type's name.
        throw Exceptions.of(ErrorCode.CastError, date, this.type.getTypeName());
      }
    } else {
      // A value that is not a CharSequence, even one that already holds a date, is rejected.
      // CastError1 names its class rather than its value.
      throw Exceptions.of(ErrorCode.CastError1, date.getClass(), this.type.getTypeName());
    }
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.child);
  }
}

/*
 * Parses a character value into a java.sql.Timestamp using DATETIME_FORMATTER. A null passes
 * through, and any other kind of value raises a cast error.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToDatetime extends BaseScalarEvaluation {

  private static final long    serialVersionUID = 1209392511449406925L;
  private ScalarEvaluation     child;

  public ToDatetime(ScalarEvaluation child) {
    this.child = child;
    this.type = DataTypeFactory.instance.buildDatetime();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object dateTime = child.eval(inputs);
    if (dateTime == null) {
      return null;
    }
    if (dateTime instanceof CharSequence) {
      try {
        return Timestamp.valueOf(LocalDateTime.parse((CharSequence) dateTime, DATETIME_FORMATTER));
      } catch (Exception e) {
        // Text that LocalDateTime.parse or the Timestamp conversion rejects becomes CastError,
        // carrying the text and the datetime type's name.
        throw Exceptions.of(ErrorCode.CastError, dateTime, this.type.getTypeName());
      }
    } else {
      // A value that is not a CharSequence, even one that already holds a timestamp, is rejected.
      // CastError1 names its class rather than its value.
      throw Exceptions.of(ErrorCode.CastError1, dateTime.getClass(), this.type.getTypeName());
    }
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.child);
  }
}

/*
 * Parses a character value into a java.sql.Time using TIME_FORMATTER. A null passes through, and
 * any other kind of value raises a cast error.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.sql.Time;
import java.time.LocalTime;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToTime extends BaseScalarEvaluation {

  private static final long    serialVersionUID = -6692586991117974320L;
  private ScalarEvaluation     child;

  public ToTime(ScalarEvaluation child) {
    this.child = child;
    this.type = DataTypeFactory.instance.buildTime();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object time = child.eval(inputs);
    if (time == null) {
      return null;
    }
    if (time instanceof CharSequence) {
      try {
        // Time.valueOf(LocalTime) does not keep the nanosecond field, so any fraction of a second
        // that was parsed is dropped.
        return Time.valueOf(LocalTime.parse((CharSequence) time, TIME_FORMATTER));
      } catch (Exception e) {
        throw Exceptions.of(ErrorCode.CastError, time, this.type.getTypeName());
      }
    } else {
      // A value that is not a CharSequence, even one that already holds a time, is rejected.
      // CastError1 names its class rather than its value.
      throw Exceptions.of(ErrorCode.CastError1, time.getClass(), this.type.getTypeName());
    }
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.child);
  }
}

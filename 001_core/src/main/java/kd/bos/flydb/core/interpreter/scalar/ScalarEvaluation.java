/*
 * Contract for a serializable expression node: eval maps one input row to a value, getType reports
 * its type, and setContext supplies the context.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.io.Serializable;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.sql.type.DataType;

public interface ScalarEvaluation extends Serializable {
  Object eval(Object[] input);
  DataType getType();
  void setContext(Context context);
}

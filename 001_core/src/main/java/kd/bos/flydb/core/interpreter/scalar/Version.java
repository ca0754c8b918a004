/*
 * Returns the VERSION constant on every call, whatever the inputs are. Its type is string.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Version extends BaseScalarEvaluation {

  private static final long serialVersionUID = -2544023324295111777L;

  public Version() {
    this.type = DataTypeFactory.instance.buildString();
  }

  @Override
  public Object eval(Object[] inputs) {
    return VERSION;
  }
}

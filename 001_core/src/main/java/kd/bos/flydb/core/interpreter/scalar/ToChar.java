/*
 * Converts any non-null child value to its String form, so the node always has string type.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToChar extends BaseScalarEvaluation {

  private static final long    serialVersionUID = 4185152601788385017L;
  private ScalarEvaluation     child;

  public ToChar(ScalarEvaluation child) {
    this.child = child;
    this.type = DataTypeFactory.instance.buildString();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object value = child.eval(inputs);
    // This check is needed because String.valueOf on a null Object returns the text "null". Here a
    // null input stays null.
    if (value == null) {
      return null;
    }
    return String.valueOf(value);
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.child);
  }
}

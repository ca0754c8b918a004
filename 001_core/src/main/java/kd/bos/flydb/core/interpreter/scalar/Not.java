/*
 * Negates a Boolean child value and passes null through, so NOT of an unknown stays unknown.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Not extends BaseScalarEvaluation {
  private static final long serialVersionUID = -5696506579929789118L;
  private ScalarEvaluation child;

  public Not(ScalarEvaluation child) {
    this.child = child;
    this.type = DataTypeFactory.instance.buildBoolean();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object value = child.eval(inputs);
    if(value == null){
      return null;
    }

    // The cast requires the child to yield a Boolean; any other non-null value throws
    // ClassCastException.
    return !(Boolean) value;
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.child);
  }
}

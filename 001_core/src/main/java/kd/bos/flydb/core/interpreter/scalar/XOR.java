package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * Logical XOR over booleans. If either side is null the result is null. Each non-null value is
 * cast straight to boolean.
 */
public class XOR extends BaseScalarEvaluation {

  private static final long    serialVersionUID = -6336252688126360066L;
  private ScalarEvaluation     left;
  private ScalarEvaluation     right;

  public XOR(ScalarEvaluation left, ScalarEvaluation right) {
    this.left  = left;
    this.right = right;
    this.type  = DataTypeFactory.instance.buildBoolean();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object lv = left.eval(inputs);
    Object rv = right.eval(inputs);
    if (lv == null || rv == null) {
      return null;
    }

    boolean liv = (boolean) lv;
    boolean riv = (boolean) rv;
    // When the left side is true the result is the negation of the right side. Otherwise it is the
    // right side itself.
    if (liv) {
      return !riv;
    }
    return riv;
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.left, this.right);
  }
}

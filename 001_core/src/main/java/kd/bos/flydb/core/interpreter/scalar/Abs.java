/*
 * Evaluates the absolute value of its child expression for one input row, and returns null when
 * the child yields null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Abs extends BaseScalarEvaluation {
    private static final long serialVersionUID = -1895475760032209858L;
    private ScalarEvaluation child;

    public Abs(ScalarEvaluation child) {
        this.child = child;
        this.type = TYPECOERCION.higherPrecision4NumberType(child.getType(), DataTypeFactory.instance.buildInt());
    }

    @Override
    public Object eval(Object[] inputs) {
        Object value = child.eval(inputs);
        if (value == null) return null;
        // The child's declared type picks the conversion, so an INT child must yield an Integer;
        // for example -5 becomes 5, returned as Integer 5 when this node's type is INT.
        BigDecimal r = EvaluationUtil.toBigDecimal(child.getType(), value);
        return EvaluationUtil.convertResult(this.type,r.abs());
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}

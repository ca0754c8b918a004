/*
 * Rounds its child's numeric value up to a whole number and returns a BigDecimal with scale 0
 * whatever the child's type, or null for a null input.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Ceiling extends BaseScalarEvaluation {
    private static final long serialVersionUID = 5814799896641028142L;
    private ScalarEvaluation child;

    public Ceiling(ScalarEvaluation child) {
        this.child = child;
        this.type = DataTypeFactory.instance.getMaxPrecisionDecimal();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object value = child.eval(inputs);
        if (value == null) return null;
        BigDecimal bigDecimal = EvaluationUtil.toBigDecimal(child.getType(), value);
        // CEILING rounds toward positive infinity: 2.1 gives 3 and -2.1 gives -2; the result skips
        // convertResult, so it stays a BigDecimal.
        return bigDecimal.setScale(0, RoundingMode.CEILING);
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}

/*
 * Joins the string forms of its operand values, in order, into one string and skips null values.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Concat extends BaseScalarEvaluation {
    private static final long serialVersionUID = -8387477073546367987L;
    List<ScalarEvaluation> evaluationList;

    public Concat(ScalarEvaluation... evaluations) {
        this.evaluationList = Arrays.asList(evaluations);
        this.type = DataTypeFactory.instance.buildString();
    }

    @Override
    public Object eval(Object[] inputs) {
        StringBuilder ret = new StringBuilder();
        for (ScalarEvaluation scalarEvaluation : evaluationList) {
            Object value = scalarEvaluation.eval(inputs);
            if (value != null) ret.append(value);
        }
        // The result is never null: ('a', null, 1) gives "a1", and operands that are all null, or
        // no operands at all, give an empty string.
        return ret.toString();
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        // The operand list is returned directly, so setContext reaches every operand.
        return this.evaluationList;
    }
}

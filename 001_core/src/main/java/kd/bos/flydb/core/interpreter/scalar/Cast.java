/*
 * Converts the value of a child expression to a target type fixed at construction, leaving the
 * conversion to DataType.convertValue.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataType;

public class Cast extends BaseScalarEvaluation {
    private static final long serialVersionUID = -2034110352547322825L;
    private ScalarEvaluation child;

    /**
     * 强制把 child 转换成 targetType
     */
    public Cast(ScalarEvaluation child, DataType targetType) {
        this.child = child;
        this.type = targetType;
    }

    @Override
    public Object eval(Object[] inputs) {
        Object value = child.eval(inputs);
        // There is no null check here, so a null child value is passed to convertValue as it is.
        return DataType.convertValue(this.type, value);
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}

/*
 * Returns the context's current user id as a string, so setContext must be called before eval,
 * because the context is read there.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class CurrentUser extends BaseScalarEvaluation {
    private static final long serialVersionUID = -3672298653691426504L;

    public CurrentUser() {
        this.type = DataTypeFactory.instance.buildString();
    }

    @Override
    public Object eval(Object[] inputs) {
        return String.valueOf(this.context.getCurrentUserId());
    }
}

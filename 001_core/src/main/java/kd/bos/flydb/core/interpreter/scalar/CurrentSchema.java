/*
 * Reads the schema name from the context given through setContext and returns an empty string when
 * that name is null; setContext must run before eval.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * 返回当前 SCHEMA 的系统函数
 */
public class CurrentSchema extends BaseScalarEvaluation {

    private static final long serialVersionUID = 1227689212326054137L;

    public CurrentSchema() {
        this.type = DataTypeFactory.instance.buildString();
    }

    @Override
    public Object eval(Object[] inputs) {
        return this.context.getCurrentSchema() == null ? "" : this.context.getCurrentSchema();
    }
}

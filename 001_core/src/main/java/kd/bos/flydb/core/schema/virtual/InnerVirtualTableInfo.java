/*
 * Carries the literal list of an IN expression, together with the fixed table name and column name
 * used for the virtual table built from it.
 */
package kd.bos.flydb.core.schema.virtual;

import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.type.DataType;

public final class InnerVirtualTableInfo {
    public static final String VIRTUAL_TABLE_NAME = "$$inner_virtual_table$$";
    public static final String VIRTUAL_TABLE_COLUMN_NAME = "$expr_inner_field$";
    private SqlNodeList inNodeList;

    public InnerVirtualTableInfo(SqlNodeList inNodeList) {
        this.inNodeList = inNodeList;
    }

    public DataType getDataType() {
        // The column type comes from the first element only, so the list needs at least one
        // literal.
        return inNodeList.get(0).cast(SqlLiteral.class).getDataType();
    }

    public SqlNodeList getInNodeList() {
        return inNodeList;
    }
}

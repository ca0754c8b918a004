/*
 * Describes a source of rows during validation: its validator, row type, syntax node and validate
 * step.
 */
package kd.bos.flydb.core.sql.validate;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;

public interface SqlValidatorNamespace {
    SqlValidator getSqlValidator();
    DataType getDataType();
    void setDataType(DataType rowType);

    void validate();
    SqlNode getSqlNode();
}

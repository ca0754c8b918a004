package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SqlValidator;

/**
 * The row type of a SELECT: its select list, set when the select is validated.
 */
public class SelectNamespace extends DelegateNamespace {

    private final SqlSelect select;

    private DataType dataType;

    public SelectNamespace(SqlValidator validator, SqlSelect select) {
        super(validator, select);
        this.select = select;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Validates the select once; validating it sets the type.
     */
    @Override
    public void validate() {
        // A null type means the select is not yet validated, so a second call after validation
        // does nothing. If validation leaves the type null, every call validates again.
        if (dataType == null) {
            validator.validateSqlSelect(select);
        }
    }
}

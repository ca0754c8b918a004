/*
 * Resolves a table reference in a query to its schema table and row type, and keeps the table's
 * name. The identifier constructor copies the name parts, while the SHOW constructor starts with
 * an empty list for setTableName to fill. validate looks the name up through the validator's
 * schema reader and stores the table, its data type and its fully qualified name. A data type that
 * is already set makes validate skip the lookup.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SchemaReader;
import kd.bos.flydb.core.sql.validate.SqlValidator;

/**
 * 表或视图的名空间
 */
public class TableNamespace extends DelegateNamespace {
    //table name 可以是全名称，也可以是纯表名
    private List<String> tableName;

    /**
     * 选择的名空间的datatype会因为表的不同而不同
     */
    private DataType dataType;
    private Table table;

    public TableNamespace(SqlValidator validator, SqlIdentifier sqlIdentifier) {
        super(validator, sqlIdentifier);
        this.tableName = new ArrayList<>(sqlIdentifier.getNames());
    }

    public TableNamespace(SqlValidator validator, SqlShow sqlShow) {
        super(validator, sqlShow);
        this.tableName = new ArrayList<>();
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setTableName(List<String> tableName) {
        // Refills the existing list in place, so it also works for the empty list the SHOW
        // constructor creates.
        this.tableName.clear();
        this.tableName.addAll(tableName);
    }

    public void setTable(Table table) {
        this.table = table;
    }


    @Override
    public void validate() {
        // When setDataType or an earlier validate already set the type, nothing is resolved, and
        // table keeps whatever setTable gave, which may be null.
        if (dataType == null) {
            SchemaReader schemaReader = validator.getSchemaReader();
            schemaReader.setSqlNode(sqlNode);
            table = schemaReader.resolvedTable(tableName);
            dataType = table.getDataType();
            // Replaces a bare table name with the full name, which fullyQualityName then returns.
            tableName = table.fullyQualityName();
        }

    }

    public List<String> fullyQualityName() {
        // Returns a copy, so callers cannot change this namespace's name.
        return new ArrayList<>(tableName);
    }

    public Table getTable() {
        return this.table;
    }
}

/*
 * Holds one row of SHOW TABLES output (name, alias and type) and supplies the matching row type of
 * three strings. toObjectArr returns the values in the same order as the field names, so its
 * arrays line up with dataType().
 */
package kd.bos.flydb.core.schema.metadata;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

public class TableInfo implements Serializable {
    private static final String META_PREFIX = "$META_";
    /**
     * Shared by every dataType() call, and paired by position with dataTypeList: field i has type
     * i.
     */
    private static final List<String> fieldNameList = Lists.newArrayList("table_name", "table_alias", "table_type");
    private static final List<DataType> dataTypeList = Lists.newArrayList(DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString());
    private String name;
    private String alias;
    private String type;

    /**
     * Fields that were never set appear as null entries in the array.
     */
    public Object[] toObjectArr() {
        return new Object[]{this.name, this.alias, this.type};
    }

    /**
     * Builds a new tuple type on each call, named META_PREFIX followed by the SHOW_TABLES kind's
     * name.
     */
    public static DataType dataType() {
        return new TupleDataType(META_PREFIX + SqlKind.SHOW_TABLES.name(), fieldNameList, dataTypeList);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

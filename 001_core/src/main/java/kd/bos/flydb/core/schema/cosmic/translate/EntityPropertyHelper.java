/*
 * Reads physical names for an entity from its runtime metadata. The constructor parses the entity
 * into a DataType whose fields supply property types and index-to-name lookup, and it rejects
 * entities without a table alias. Column names and table names come from property aliases and the
 * entity alias, and the entity alias also serves as the main table name.
 */
package kd.bos.flydb.core.schema.cosmic.translate;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.schema.cosmic.DataEntityPropertyParser;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;

/**
 * 实体属性与数据库表结构处理
 */
public class EntityPropertyHelper extends DataEntityPropertyParser {
    private final DataEntityPropertyCollection properties;

    private final DataType type;
    private final List<DataTypeField> fieldList;

    public EntityPropertyHelper(String name, IDataEntityType entityType) {
        super(name, entityType);
        this.properties = entityType.getProperties();
        // parse comes from DataEntityPropertyParser; the alias check runs only after parsing and
        // field capture have finished.
        this.type = this.parse();
        this.fieldList = type.getFieldList();

        checkEntityType();
    }

    private void checkEntityType() {
        // A null, empty or whitespace-only alias raises EntityMissPhysicalTable with the entity
        // name.
        if (this.entityType.getAlias() == null || this.entityType.getAlias().trim().isEmpty()) {
            throw Exceptions.of(ErrorCode.EntityMissPhysicalTable, this.name);
        }
    }


    /**
     * 获取实体的主键字段
     *
     * @return
     */
    public ISimpleProperty getPk() {
        return this.entityType.getPrimaryKey();
    }

    /**
     * 通过字段名获取列名
     *
     * @param propertyName 字段名
     * @return 列名
     */
    public String getColumnName(String propertyName) {
        IDataEntityProperty property = this.properties.get(propertyName);
        return property.getAlias();
    }

    public String getParentReferenceColumnName(String propertyName) {
        // propertyName is not used; the result is the primary key alias of the parent entity type.
        IDataEntityType parent = this.entityType.getParent();
        IDataEntityProperty parentPrimaryProperty = parent.getPrimaryKey();
        return parentPrimaryProperty.getAlias();
    }

    public String getMultipleReferenceTableName(String propertyName) {
        IDataEntityProperty property = this.properties.get(propertyName);
        return property.getAlias();
    }

    public String getMultipleColumnName(String propertyName) {
        // Throws ClassCastException unless the property is a MulBasedataProp; the result is the
        // alias of its referenced id property.
        return ((MulBasedataProp) this.properties.get(propertyName)).getRefIdProp().getAlias();
    }

    /**
     * 通过属性序号获取列名
     *
     * @param index 属性序号
     * @return 列名
     */
    public String getColumnName(int index) {
        // Index order follows the field list of the parsed type.
        return fieldList.get(index).getName();
    }


    /**
     * 通过属性名获取所在的数据库表名
     *
     * @param name 属性名
     * @return 数据库表名
     */
    public String getOneToOneTableNameByPropertyName(String name) {
        String tableName = this.entityType.getAlias();
        IDataEntityProperty property = this.properties.get(name);
        String suffix = property.getTableGroup();
        // A non-empty table group is appended to the entity alias, so alias t_x with group a gives
        // t_x_a; otherwise the main table is returned.
        if (suffix != null && suffix.length() > 0) {
            return tableName + '_' + suffix;
        }

        return tableName;
    }


    public String getParentReferenceTableName(String name) {
        // Ignores name and returns the entity alias, the same value as getMainTableName.
        return this.entityType.getAlias();
    }


    /**
     * 获取指定字段的数据类型
     *
     * @param propertyName 属性名
     * @return 数据类型
     */
    public DataType getPropertyType(String propertyName) {
        return type.getField(propertyName).getType();
    }

    /**
     * 获取主表名称
     *
     * @return 主表名称
     */
    public String getMainTableName() {
        return this.entityType.getAlias();
    }

    /**
     * 获取路由key
     *
     * @return
     */
    public String getRouteKey() {
        return this.entityType.getDBRouteKey();
    }
}

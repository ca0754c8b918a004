/*
 * Turns an entity type's metadata into one TupleDataType whose fields are the properties that can
 * be queried. parse first calls wash, which copies the entity's properties in declaration order
 * and then drops the ones the query side does not expose: locale, geo-point, entry, flex and
 * item-class properties, the id companions of reference properties, and any property without an
 * alias. Each remaining property is then mapped to a field type through getFieldType and
 * dbTypeMapping, based on its database column type. For an entry entity, wash also adds a parent
 * reference field typed after the parent's primary key. The result is computed once and then
 * cached in type.
 */
package kd.bos.flydb.core.schema.cosmic;

import com.google.common.collect.Lists;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

public class DataEntityPropertyParser {

    private static final DataTypeFactory basicDataTypeFactory = DataTypeFactory.instance;

    /**
     * Name of the hidden field that links an entry row to its parent row.
     */
    protected static final String PARENT_REFERENCE_PROPERTY_NAME = "_pid";

    protected final String name;
    protected final IDataEntityType entityType;

    /**
     * 记录最新的属性
     */
    protected final Map<String, IDataEntityProperty> propertyMap = new LinkedHashMap<>();

    /**
     * 记录最新的字段类型
     */
    protected final Map<String, DataType> fields = new LinkedHashMap<>();

    /**
     * Cached result of parse; while it is null, the next call rebuilds the maps.
     */
    protected DataType type;
    public DataEntityPropertyParser(String name, IDataEntityType entityType) {
        this.entityType = entityType;
        this.name = name;
    }

    /**
     *  对实体的属性信息进行抽取
     */
    public DataType parse(){
        // Later calls return the cached tuple; wash is not rerun, so the maps are not filled
        // twice.
        if(type != null) return type;
        // step1 实体解析
        wash();

        propertyMap.forEach((k, v) -> {
            fields.put(k, getFieldType(v));
        });
        // Names and types are copied from the same map, so position i of each list describes the
        // same field.
        type = new TupleDataType(name, Lists.newArrayList(fields.keySet()), Lists.newArrayList(fields.values()));
        return type;
    }

    /**
     *  从ksql中提取出的属性与原有的元数据属性不匹配
     */
    protected void wash(){
        // 按序放进去, 后面如果被去除可以再加进来
        for(IDataEntityProperty property : this.entityType.getProperties()){
            // 动态locale属性,特指分录表单的locale属性, 这部分属性需要去除
            if(property instanceof DynamicLocaleProperty) continue;
            // Properties with the same name overwrite each other, and the earlier position is
            // kept.
            propertyMap.put(property.getName(), property);
        }
        //这些属性都被引用型属性替代, 如果只是先加入, 那么最后加入的属性将会被放在最前面
        for(IDataEntityProperty property : this.entityType.getProperties()){
            // 去掉引用型属性, 是一个虚拟字段, ksql中没有提供
            // 基础资料属性, 会同时维护 id$$*和可以去除
            if(property instanceof BasedataProp){
                BasedataProp basedataProp = (BasedataProp) property;
                // Only the id companion property is removed; the reference property itself stays
                // if it has an alias.
                propertyMap.remove(basedataProp.getRefIdPropName());
            }
            // 地理位置属性, 分别有x,y; 记录的是纬度和经度, 但是没起什么用, 需要去除
            if(property instanceof GeoPointProp){
                propertyMap.remove(property.getName());
            }
            // ksql中目前没有表体的CRUD操作, 所以需要去除相关属性
            if(property instanceof EntryProp){
                propertyMap.remove(property.getName());
            }
            // 该属性仅仅更新是有效的
            if(property instanceof FlexProp){
                FlexProp flexProp = (FlexProp) property;
                propertyMap.remove(flexProp.getRefIdPropName());
                propertyMap.remove(flexProp.getName());
            }
            // 该属性仅仅更新是有效的
            if(property instanceof ItemClassProp){
                ItemClassProp itemClassProp = (ItemClassProp) property;
                propertyMap.remove(itemClassProp.getRefIdPropName());
                propertyMap.remove(itemClassProp.getName());
            }
            // 该属性仅仅更新是有效的
            if(property instanceof ItemClassTypeProp){
                ItemClassTypeProp itemClassTypeProp = (ItemClassTypeProp) property;
                propertyMap.remove(itemClassTypeProp.getName());
            }

            // 没有别名的属性去除
            if(property.getAlias() != null && !property.getAlias().isEmpty()) continue;
            propertyMap.remove(property.getName());
        }

        // 分录表单中有一个隐含属性 _pid, 这是用于表头和表体mapping的字段,
        // ksql中虽然没有呈现这个属性, 但是可以进行使用
        if(this.entityType instanceof EntryType){
            // An EntryType's parent is assumed to be non-null here; its primary key decides the
            // parent reference type.
            IDataEntityType parent = this.entityType.getParent();
            // 分录表单的主键类型是父亲的主键类型
            IDataEntityProperty parentPrimaryProperty = parent.getPrimaryKey();
            fields.put(PARENT_REFERENCE_PROPERTY_NAME, createParentReferenceType(parentPrimaryProperty));
        }
    }

    protected DataType createParentReferenceType(IDataEntityProperty property){
        // The parent key goes through the same mapping as ordinary fields, e.g. a BIGINT key
        // becomes long, and only its type name is passed on.
        DataType parentType = getFieldType(property);
        return CosmicDataTypes.createParentReference(parentType.getTypeName());
    }

    protected DataType getFieldType(IDataEntityProperty property) {
        // 实体属性的类型体系中有两个体系, 一个是实体mata中有维护的属性类型, 另一个是mapping的数据库类型
        // 这里据需求处理的抽取映射主要是基于数据库类型的处理
        int dbType;
        // The reference checks come before the ISimpleProperty check, so these properties are
        // wrapped as reference types. Only the mapped type name is kept, so precision and scale
        // are dropped.
        if(property instanceof BasedataProp){
            DataType mappedType = dbTypeMapping(((BasedataProp) property).getDbType(), property.getName());
            return CosmicDataTypes.createBaseData(mappedType.getTypeName());
        }
        if(property instanceof MulBasedataProp){
            DataType mappedType = dbTypeMapping(((MulBasedataProp) property).getDbType(), property.getName());
            return CosmicDataTypes.createMultipleBaseData(mappedType.getTypeName());
        }

        if(property instanceof MuliLangTextProp){
            MuliLangTextProp muliLangProperty = (MuliLangTextProp) property;
            // The isGL flag chooses between the common and the plain multi-language type; neither
            // depends on a database type.
            boolean isGLang = muliLangProperty.isGL();
            return isGLang ? CosmicDataTypes.createCommonMultipleLanguage() : CosmicDataTypes.createMultipleLanguage();
        }

        if(property instanceof ISimpleProperty) {
            ISimpleProperty simpleProperty = (ISimpleProperty) property;
            dbType = simpleProperty.getDbType();
        }else if(property instanceof IFieldHandle){
            IFieldHandle fieldHandle = (IFieldHandle) property;
            dbType = fieldHandle.getDbType();
        }else{
            // A property that gives no database type aborts the whole parse.
            throw new UnsupportedOperationException("Unknown property: " + property.getName() + " type.");
        }

        return dbTypeMapping(dbType, property.getName());
    }

    protected DataType dbTypeMapping(int dbType, String fieldName) {
        // 数据以及mapping映射信息中已经对类型进行处理了, 所以这里不需要重复处理
        switch (dbType){
            // DECIMAL, 处理成高精度的decimal类型
            case Types.DECIMAL:
                // Every DECIMAL column becomes decimal(32,10), whatever its own precision;
                // Types.NUMERIC is not matched and falls to the default.
                return basicDataTypeFactory.buildDecimal(32, 10);
            case Types.INTEGER:
                return basicDataTypeFactory.buildInt();
            case Types.BIGINT:
                return basicDataTypeFactory.buildLong();
            // 暂时按照字符串处理
            case Types.VARCHAR:
            case Types.NVARCHAR:
            case Types.CHAR:
                // All three character types map to the same string type, so length is not carried
                // over.
                return basicDataTypeFactory.buildString();
            case Types.DATE:
                return basicDataTypeFactory.buildDate();
            case Types.TIMESTAMP:
                return basicDataTypeFactory.buildDatetime();
            default:
                // Any other JDBC code, such as Types.BOOLEAN or Types.DOUBLE, aborts with the
                // field's name in the message.
                throw new UnsupportedOperationException("Unknown field: " + fieldName + " type.");
        }
    }

}

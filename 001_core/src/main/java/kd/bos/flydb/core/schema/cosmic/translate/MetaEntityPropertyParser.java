/*
 * Builds the SQL row type for a metadata entity type and decides which of its properties become
 * columns. The constructor takes the entity's properties and asks the inherited parse for the
 * type. During parse, wash fills propertyMap and getFieldType maps each kept property to a
 * DataType. wash keeps properties that have an alias, plus base data, entry and sub-entry
 * properties, and drops the id and helper properties those bring in; for an entry type it also
 * adds a parent reference field.
 */
package kd.bos.flydb.core.schema.cosmic.translate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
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
import kd.bos.entity.property.SubEntryProp;
import kd.bos.flydb.core.schema.cosmic.CosmicDataTypes;
import kd.bos.flydb.core.schema.cosmic.DataEntityPropertyParser;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;

/**
 * todo 这里面的一些属性字段是 IDataEntityProperty 的子类，但是占用了一个 DataTypeField 的，也要去掉
 * todo 字段名称大小写的问题
 */
public class MetaEntityPropertyParser extends DataEntityPropertyParser {

	/**
	 * 列属性 todo 要和 dataType 的 fieldList 的顺序元素一致
	 */
	private final DataEntityPropertyCollection properties;

	/**
	 * 映射的类型表
	 */
	private final DataType type;

	/**
	 * 字段列表
	 */
	private final List<DataTypeField> fieldList;

	public MetaEntityPropertyParser(String name, IDataEntityType entityType) {
		super(name, entityType);

		// 1. 设置字段
		this.properties = entityType.getProperties();
		// wash and getFieldType run inside parse below, before type and fieldList are assigned, so
		// they must not read those two fields.
		this.type = this.parse();
		// Taken from the parsed type so callers reuse the one field list.
		this.fieldList = this.type.getFieldList();

	}

	@Override
	protected void wash() {
		// 1. 清洗多语言
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (property instanceof DynamicLocaleProperty) {
				continue;
			}
			// Every property that is not localized goes in first; step 2 only removes entries,
			// apart from re-adding one sub-entry.
			propertyMap.put(property.getName(), property);
		}

		// 2. 清洗 dt 的一些特殊字段
		for (IDataEntityProperty property : entityType.getProperties()) {
			// 基础资料
			if (property instanceof BasedataProp) {
				BasedataProp basedataProp = (BasedataProp) property;
				// Example: a base data property "customer" whose ref id property is "customer_id"
				// keeps "customer" and loses "customer_id". The continue skips the alias test, so
				// the base data property stays even without an alias.
				propertyMap.remove(basedataProp.getRefIdPropName());
				continue;
			}

			if (property instanceof GeoPointProp) {
				propertyMap.remove(property.getName());
			}

			if (property instanceof FlexProp) {
				FlexProp flexProp = (FlexProp) property;
				propertyMap.remove(flexProp.getRefIdPropName());
				propertyMap.remove(flexProp.getName());
			}

			if (property instanceof ItemClassProp) {
				ItemClassProp itemClassProp = (ItemClassProp) property;
				propertyMap.remove(itemClassProp.getRefIdPropName());
				propertyMap.remove(itemClassProp.getName());
			}

			if (property instanceof ItemClassTypeProp) {
				ItemClassTypeProp itemClassTypeProp = (ItemClassTypeProp) property;
				propertyMap.remove(itemClassTypeProp.getName());
			}

			if (property instanceof SubEntryProp) {
				continue;
			}

			if (property instanceof EntryProp) {
				// If the entry's item type has several sub-entry properties, only the last one
				// found is added.
				SubEntryProp subEntryProp = null;
				for ( IDataEntityProperty p : ((EntryProp) property)._collectionItemPropertyType.getProperties()) {
					if (p instanceof SubEntryProp) {
						subEntryProp = (SubEntryProp) p;
					}
				}
				if (subEntryProp != null) {
					propertyMap.put(subEntryProp.getName(), subEntryProp);
				}

				continue;
			}

			// A property that reaches this point is kept only when its alias is non-null and
			// non-empty; otherwise it is removed. Geo point, flex and item class properties also
			// fall through to this test after their removals.
			if (property.getAlias() != null && !property.getAlias().isEmpty()) {
				continue;
			}

			propertyMap.remove(property.getName());
		}

		// 3. 默认把 _pid 给做上
		if (entityType instanceof EntryType) {
			IDataEntityType parent = entityType.getParent();
			IDataEntityProperty parentPrimaryProperty = parent.getPrimaryKey();
			fields.put(PARENT_REFERENCE_PROPERTY_NAME, this.createParentReferenceType(parentPrimaryProperty));
		}

	}

	@Override
	protected DataType getFieldType(IDataEntityProperty property) {
		// The checks run in order, so the first matching kind wins. Base data and multi base data
		// map their database type code and wrap the resulting type name.
		if (property instanceof BasedataProp) {

			DataType dbType = this.dbTypeMapping(((BasedataProp) property).getDbType(), property.getName());
			return CosmicDataTypes.createBaseData(dbType.getTypeName());

		} else if (property instanceof MulBasedataProp) {

			DataType dbType = this.dbTypeMapping(((MulBasedataProp) property).getDbType(), property.getName());
			return CosmicDataTypes.createMultipleBaseData(dbType.getTypeName());

		} else if (property instanceof MuliLangTextProp) {

			MuliLangTextProp muliLangProperty = (MuliLangTextProp) property;
			// isGL picks the common multi-language type over the regular one.
			boolean isGLang = muliLangProperty.isGL();
			return isGLang ? CosmicDataTypes.createCommonMultipleLanguage() : CosmicDataTypes.createMultipleLanguage();

		} else if (property instanceof SubEntryProp) {

			return CosmicDataTypes.createSubEntry();

		} else if (property instanceof EntryProp) {

			return CosmicDataTypes.createEntry();

		} else {

			int dbType;
			// ISimpleProperty is tried before IFieldHandle, so a property that implements both
			// uses its simple db type. A property that is neither throws
			// UnsupportedOperationException.
			if (property instanceof ISimpleProperty) {

				ISimpleProperty simpleProperty = (ISimpleProperty) property;
				dbType = simpleProperty.getDbType();

			} else if (property instanceof IFieldHandle) {

				IFieldHandle fieldHandle = (IFieldHandle) property;
				dbType = fieldHandle.getDbType();

			} else {

				throw new UnsupportedOperationException("Unknown property: " + property.getName() + " type.");
			}

			return dbTypeMapping(dbType, property.getName());
		}
	}

	public Map<String, IDataEntityProperty> getPropertyMap() {
		// Returns the parser's own map, so changes made by a caller alter the parser's state.
		return propertyMap;
	}

	public DataType getType() {
		return this.type;
	}
}

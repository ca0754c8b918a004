/*
 * Holds one schema row for SHOW SCHEMAS, with name, alias and type as three string columns.
 * toObjectArr supplies the row values and dataType describes their columns.
 */
package kd.bos.flydb.core.schema.metadata;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

public class SchemaInfo implements Serializable {

	private static final String META_PREFIX = "$META_";

	/**
	 * 属性字段
	 */
	private static final List<String> fieldNameList = Lists.newArrayList(
			"schema_name",
			"schema_alias",
			"schema_type"
	);

	/**
	 * 类型字段
	 */
	private static final List<DataType> dataTypeList = Lists.newArrayList(
			DataTypeFactory.instance.buildString(),
			DataTypeFactory.instance.buildString(),
			DataTypeFactory.instance.buildString()
	);

	private String name;

	private String alias;

	private String type;

	/**
	 * Values come out in the order of fieldNameList (name, alias, type), which dataType also uses.
	 * Adding a column means changing both lists and this array together.
	 */
	public Object[] toObjectArr() {
		return new Object[] {
				name,
				alias,
				type
		};
	}

	/**
	 * 表类型
	 */
	public static DataType dataType() {
		// Builds a new type on each call, named $META_SHOW_SCHEMAS to match the table name from
		// MetadataTableFactory.
		return new TupleDataType(META_PREFIX + SqlKind.SHOW_SCHEMAS.name(), fieldNameList, dataTypeList);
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

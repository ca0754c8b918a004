/*
 * Defines the row type for SHOW DATABASES: one string column, database_name.
 */
package kd.bos.flydb.core.schema.metadata;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

public class DatabaseInfo implements Serializable {

	private static final String META_PREFIX = "$META_";

	/**
	 * 属性字段
	 */
	private static final List<String> fieldNameList = Lists.newArrayList(
			"database_name"
	);

	/**
	 * 类型字段
	 */
	private static final List<DataType> dataTypeList = Lists.newArrayList(
			DataTypeFactory.instance.buildString()
	);

	private String name;

	/**
	 * 表类型
	 */
	public static DataType dataType() {
		// Builds a new TupleDataType on each call, named $META_SHOW_DATABASES, which is the name
		// MetadataTableFactory also gives the table. fieldNameList and dataTypeList must stay the
		// same length and order.
		return new TupleDataType(META_PREFIX + SqlKind.SHOW_DATABASES.name(), fieldNameList, dataTypeList);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

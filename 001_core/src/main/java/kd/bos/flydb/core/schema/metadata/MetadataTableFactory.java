/*
 * Creates the metadata tables for SHOW statements and pairs each kind with a row type that is
 * built once when the class loads. Every table of a given kind shares that DataType instance.
 */
package kd.bos.flydb.core.schema.metadata;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.Map;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;

public class MetadataTableFactory {

	private static final Map<SqlKind, DataType> MAP = new HashMap<>();

	private static final String META_PREFIX = "$META_";

	static {
		MAP.put(SqlKind.SHOW_SESSIONS, SessionInfo.dataType());
		MAP.put(SqlKind.SHOW_DATABASES, DatabaseInfo.dataType());
		MAP.put(SqlKind.SHOW_SCHEMAS, SchemaInfo.dataType());
		MAP.put(SqlKind.SHOW_TABLES, TableInfo.dataType());
		MAP.put(SqlKind.SHOW_COLUMNS, ColumnInfo.dataType());

	}

	public static MetadataTable create(SqlKind kind, SqlValidateConfig config) {
		DataType type = MAP.get(kind);
		// Example: SHOW_TABLES gives the name list ["$META_SHOW_TABLES"]. A kind outside the five
		// gets a null type, and its createScanner throws UnsupportedCommand.
		return new MetadataTable(config.getSchemaFactoryClassName(),Lists.newArrayList(META_PREFIX + kind.name()), type, kind);
	}

}

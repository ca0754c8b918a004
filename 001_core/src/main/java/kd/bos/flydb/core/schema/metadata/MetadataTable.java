/*
 * Serves SHOW SESSIONS, DATABASES, SCHEMAS, TABLES and COLUMNS as a read-only table whose rows are
 * built on demand. createScanner reads the current user, database and schema from the Context
 * given by Contexts.get and picks a scanner by sqlKind. Each scanner turns info objects into
 * Object[] rows that match dataType. SHOW TABLES reads schemaCondition and SHOW COLUMNS reads
 * table, so call setSchemaCondition or setTable before createScanner for those kinds.
 */
package kd.bos.flydb.core.schema.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.rel.TableScanTag;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.Schema;
import kd.bos.flydb.core.schema.SchemaFactory;
import kd.bos.flydb.core.schema.SchemaFactorys;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

import org.jetbrains.annotations.NotNull;

/**
 * 查看信息的表
 *
 * 1. TupleDataType 在这里的实例是同一个对象。这里可能会出现逃逸问题
 */
public class MetadataTable implements Table {

	/**
	 * 表名称
	 */
	private final List<String> name;

	/**
	 * 类型信息
	 */
	private final DataType dataType;

	private final SqlKind sqlKind;

	/**
	 * Stays null until setSchemaCondition is called; it is handed unchanged to TablesScanner.
	 */
	private String schemaCondition;
	/**
	 * The table whose columns SHOW COLUMNS lists, through its getColumnInfos.
	 */
	private Table table;

	private final String className;

	public MetadataTable(String className, List<String> name, DataType dataType, SqlKind sqlKind) {
		this.name = name;
		this.dataType = dataType;
		this.sqlKind = sqlKind;
		this.className=className;
	}

	public void setSchemaCondition(String schemaCondition) {
		// Lower-casing with Locale.ENGLISH gives the same result whatever the default locale is.
		// The argument must be non-null.
		this.schemaCondition = schemaCondition.toLowerCase(Locale.ENGLISH);
	}

	public void setTable(Table table) {
		this.table = table;
	}

	@Override
	public List<String> getName() {
		return name;
	}

	/**
	 * Same single-element list as getName, for example ["$META_SHOW_TABLES"].
	 */
	@Override
	public List<String> fullyQualityName() {
		return name;
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}

	@Override
	public DataType getObjectRelationDataType() {
		return dataType;
	}

	@Override
	public Scanner createScanner(int[] project, RexNode filter) {

		Scanner scanner;
		// The user id, database and schema are read once here, so a scanner uses the values that
		// are current when it is created.
		Context context = Contexts.get();
		Long currentUserId = context.getCurrentUserId();
		String currentDatabase = context.getCurrentDatabase();
		String currentSchema = context.getCurrentSchema();

		switch (sqlKind) {
			case SHOW_SESSIONS:
				scanner = new SeesionsScanner(context, dataType);
				break;
			case SHOW_DATABASES:
				scanner = new DatabasesScanner(currentDatabase, dataType);
				break;
			case SHOW_SCHEMAS:
				scanner = new SchemasScanner(className, dataType,currentUserId,currentDatabase);
				break;
			case SHOW_TABLES:
				scanner = new TablesScanner(className, currentSchema, schemaCondition, dataType);
				break;
			case SHOW_COLUMNS:
				scanner = new CloumnsScanner(table, dataType);
				break;
			// Any kind outside the five SHOW kinds fails with UnsupportedCommand and the kind's
			// name.
			default:
				throw Exceptions.of(ErrorCode.UnsupportedCommand, sqlKind.getName());
		}
		return scanner;
	}

	@Override
	public List<ColumnInfo> getColumnInfos() {
		return null;
	}

	@Override
	public FormAttribute getFormAttribute() {
		return FormAttribute.dummyFormAttribute();
	}

	@Override
	public boolean isAllowTableScanTag(TableScanTag tableScanTag) {
		// Metadata tables accept no TableScanTag at all.
		return false;
	}

	@Override
	public void validate() {
	}

	public static class SeesionsScanner implements Scanner {

		/**
		 * Loaded by name on each scan. The class needs an accessible no-arg constructor, or scan
		 * fails with ServerError_SessionInfoProviderCreateFail.
		 */
		private static final String className = "kd.bos.flydb.server.SessionInfoProviderImpl";

		private final Context context;
		private final DataType dataType;


		public SeesionsScanner(Context context, DataType dataType) {
			this.context = context;
			this.dataType = dataType;
		}


		@Override
		public Iterable<Object[]> scan() {

			SessionInfoProvider provider;
			try {
				provider = (SessionInfoProvider) Class.forName(className).newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				throw Exceptions.of(ErrorCode.ServerError_SessionInfoProviderCreateFail,e.getMessage());
			}

			// The list and its single iterator are created when scan is called, and every
			// iterator() call on the returned Iterable hands out that same iterator. Only the
			// first pass over the rows sees them.
			List<SessionInfo> sessionInfos = provider.list();
			Iterator<SessionInfo> iterator = sessionInfos.iterator();

			return () -> new Iterator<Object[]>() {
				@Override
				public boolean hasNext() {
					return iterator.hasNext();
				}

				@Override
				public Object[] next() {
					return iterator.next().toObjectArr();
				}
			};
		}

		@Override
		public DataType getRowType() {
			return dataType;
		}

		@Override
		public void close() {

		}
	}

	public static class DatabasesScanner implements Scanner {

		private final String database;
		private final DataType dataType;

		public DatabasesScanner(String database, DataType dataType) {
			this.database = database;
			this.dataType = dataType;
		}


		@Override
		public Iterable<Object[]> scan() {
			// Always exactly one row, holding whatever database the context returned, null
			// included.
			List<Object[]> databases = new ArrayList<>();
			databases.add(new Object[] {
					database
			});

			return databases;
		}

		@Override
		public DataType getRowType() {
			return dataType;
		}

		@Override
		public void close() {

		}
	}

	public static class SchemasScanner implements Scanner {

		private final String className;
		private final DataType dataType;
		private final Long userId;
		private final String database;

		public SchemasScanner(String className, DataType dataType, Long userId, String database) {
			this.className = className;
			this.dataType = dataType;
			this.userId = userId;
			this.database = database;
		}


		@Override
		public Iterable<Object[]> scan() {
			// Each iterator() call runs innerIterator again, so every pass queries the schema
			// factory anew.
			return this::innerIterator;
		}

		@NotNull
		private Iterator<Object[]> innerIterator() {
			// Schemas are listed by the factory named className, for this user and database.
			List<SchemaInfo> schemaInfos = SchemaFactorys.newInstance(className).listSchemas(userId, database);
			Iterator<SchemaInfo> iterator = schemaInfos.iterator();

			return new Iterator<Object[]>() {
				@Override
				public boolean hasNext() {
					return iterator.hasNext();
				}

				@Override
				public Object[] next() {
					return iterator.next().toObjectArr();
				}
			};
		}

		@Override
		public DataType getRowType() {
			return dataType;
		}

		@Override
		public void close() {

		}
	}

	public static class TablesScanner implements Scanner {

		private final String className;
		private final String currentSchema;
		private final String schemaCondition;
		private final DataType dataType;

		public TablesScanner(String className, String currentSchema, String schemaCondition, DataType dataType) {
			this.className = className;
			this.currentSchema = currentSchema;
			this.schemaCondition = schemaCondition;
			this.dataType = dataType;
		}


		@Override
		public Iterable<Object[]> scan() {
			SchemaFactory factory = SchemaFactorys.newInstance(className);
			Schema schemaInstance = factory.getSchema(currentSchema);
			// Receives the lower-cased condition, or null if setSchemaCondition was never called.
			// The list is fetched once, at scan time.
			List<TableInfo> tables = schemaInstance.getTableInfos(schemaCondition);

			// Each pass gets a new iterator over the same fetched list, so rows can be read more
			// than once without fetching again.
			return () -> innerIterator(tables.iterator());
		}

		@NotNull
		private Iterator<Object[]> innerIterator(Iterator<TableInfo> iterator) {
			return new Iterator<Object[]>() {
				@Override
				public boolean hasNext() {
					return iterator.hasNext();
				}

				@Override
				public Object[] next() {
					return iterator.next().toObjectArr();
				}
			};
		}

		@Override
		public DataType getRowType() {
			return dataType;
		}

		@Override
		public void close() {

		}
	}

	public static class CloumnsScanner implements Scanner {

		private final Table table;
		private final DataType dataType;

		public CloumnsScanner(Table table, DataType dataType) {
			this.table = table;
			this.dataType = dataType;
		}


		@Override
		public Iterable<Object[]> scan() {

			// getColumnInfos is called at each iterator() call, not at scan time.
			return () -> innerIterator(table.getColumnInfos().iterator());
		}

		@NotNull
		private Iterator<Object[]> innerIterator(Iterator<ColumnInfo> iterator) {
			return new Iterator<Object[]>() {
				@Override
				public boolean hasNext() {
					return iterator.hasNext();
				}

				@Override
				public Object[] next() {
					return iterator.next().toObjectArr();
				}
			};
		}

		@Override
		public DataType getRowType() {
			return dataType;
		}

		@Override
		public void close() {
		}
	}
}

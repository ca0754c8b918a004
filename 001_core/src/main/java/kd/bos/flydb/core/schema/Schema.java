/*
 * Serializable named schema that resolves a table from a multi-part name and lists table metadata
 * for a given table name.
 */
package kd.bos.flydb.core.schema;

import java.io.Serializable;
import java.util.List;

import kd.bos.flydb.core.schema.metadata.TableInfo;

public interface Schema extends Serializable {

    String name();

    Table getTable(List<String> name);

    List<TableInfo> getTableInfos(String tableName);

    DialectSqlFactory getDialectSqlFactory();
}

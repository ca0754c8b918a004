/*
 * Resolves a table from a list of name parts and accepts a tree node to work with.
 */
package kd.bos.flydb.core.sql.validate;

import java.util.List;

import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.sql.tree.SqlNode;

public interface SchemaReader {
    Table resolvedTable(List<String> names);
    void setSqlNode(SqlNode sqlNode);
}

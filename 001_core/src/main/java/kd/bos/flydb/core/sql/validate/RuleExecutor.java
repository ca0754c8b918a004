/*
 * Marks a function that rewrites one SQL tree node into another.
 */
package kd.bos.flydb.core.sql.validate;

import java.util.function.Function;

import kd.bos.flydb.core.sql.tree.SqlNode;

public interface RuleExecutor extends Function<SqlNode, SqlNode> {
}

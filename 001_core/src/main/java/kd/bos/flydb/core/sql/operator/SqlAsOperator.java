/*
 * Alias operator AS at precedence 20, with no inference strategies.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;

/**
 * alias as
 */
public class SqlAsOperator extends SqlOperatorImpl {

  public SqlAsOperator() {
    super("AS", SqlKind.AS, 20, true);
  }

}

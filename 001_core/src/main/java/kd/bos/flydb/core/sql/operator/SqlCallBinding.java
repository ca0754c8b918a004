/*
 * Bundles the validator, scope and call node used while inferring and merging types. The type
 * factory is taken from the validator once, at construction.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * 用于类型推断和类型合并安全操作的环境
 */
public class SqlCallBinding {

  private final SqlValidator sqlValidator;

  private final SqlValidatorScope scope;

  private final DataTypeFactory typeFactory;

  /**
   * The only mutable field. setSqlNode lets one binding move to another node while the validator,
   * scope and factory stay fixed.
   */
  private SqlNode sqlNode;

  public SqlCallBinding(SqlValidator sqlValidator, SqlValidatorScope scope,
                        SqlNode sqlNode) {
    this.sqlValidator = sqlValidator;
    this.scope = scope;
    this.sqlNode = sqlNode;
    this.typeFactory = sqlValidator.getTypeFactory();
  }

  public SqlValidator getSqlValidator() {
    return sqlValidator;
  }

  public SqlValidatorScope getScope() {
    return scope;
  }

  public SqlNode getSqlNode() {
    return sqlNode;
  }

  public DataTypeFactory getTypeFactory() {
    return typeFactory;
  }

  public void setSqlNode(SqlNode sqlNode) {
    this.sqlNode = sqlNode;
  }
}

/*
 * Represents a SHOW-style statement whose exact SqlKind comes from the caller, and the operator is
 * looked up for that kind, so one class serves several kinds. It holds optional from and where
 * nodes. The short constructor leaves both null. Visitors and the validator receive it through
 * their show methods.
 */
package kd.bos.flydb.core.sql.tree;

import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlShow extends SqlCall {

    private final SqlOperator sqlOperator;
    public static final int FROM_OPERAND = 0;
    public static final int WHERE_OPERAND = 1;
    private SqlNode from;
    private SqlNode where;

    public SqlShow(SqlParserPosition position, SqlKind sqlKind) {
      super(position, sqlKind);
      this.sqlOperator = SqlOperators.of(sqlKind);
      this.position = position;
    }

    public SqlShow(SqlParserPosition position, SqlKind sqlKind, SqlNode from, SqlNode where) {
      super(position, sqlKind);
      this.position = position;
      this.from = from;
      this.where = where;
      this.sqlOperator = SqlOperators.of(sqlKind);
    }

    @Override
    public SqlOperator getOperator() {
      return sqlOperator;
    }

    @Override
    public List<SqlNode> getOperandList() {
      // Arrays.asList gives a fixed-size list of exactly two entries, nulls included, so adding or
      // removing through it throws.
      return Arrays.asList(from, where);
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
      return visitor.visitSqlShow(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
      validator.validateSqlShow(this);
    }

    /**
     * Slots follow FROM_OPERAND and WHERE_OPERAND, and any other index throws
     * UnsupportedOperationException.
     */
    @Override
    public void setOperand(int i, SqlNode node) {
      switch (i) {
        case FROM_OPERAND:
          this.from = node;
          break;
        case WHERE_OPERAND:
          this.where = node;
          break;
        default:
          throw new UnsupportedOperationException();
      }
    }
}

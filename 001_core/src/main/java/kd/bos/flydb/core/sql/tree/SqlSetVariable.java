/*
 * Represents a statement that sets a session variable, holding a key node and a value node as the
 * two operands of a call whose operator is resolved for SET_SESSION_VARIABLE. Key sits at index 0
 * and value at index 1 for both reads and writes. Visitors and the validator reach it through
 * their set-variable methods.
 */
package kd.bos.flydb.core.sql.tree;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlSetVariable extends SqlCall {

    /**
     * These fields are public, non-final and static, but getOperand and setOperand switch on the
     * literals 0 and 1, so reassigning them would not change which slot is addressed.
     */
    public static int KEY_OPERAND = 0;
    public static int VALUE_OPERAND = 1;

    private final SqlOperator sqlOperator;
    private SqlNode key;
    private SqlNode value;


    public SqlSetVariable(SqlParserPosition position, SqlNode key, SqlNode value) {
      super(position, SqlKind.SET_SESSION_VARIABLE);
      this.key = key;
      this.value = value;
      this.sqlOperator = SqlOperators.of(SqlKind.SET_SESSION_VARIABLE);
    }

    @Override
    public SqlOperator getOperator() {
      return sqlOperator;
    }

    @Override
    public List<SqlNode> getOperandList() {
      // Always two elements, nulls kept, in the same order as the operand indexes.
      return Lists.newArrayList(key, value);
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
      return visitor.visitSqlSetVariable(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
      validator.validateSqlSetVariable(this);
    }

    @Override
    public int getOperandCount() {
      return 2;
    }

    @Override
    public SqlNode getOperand(int i) {
      switch (i) {
        case 0:
          return key;
        case 1:
          return value;
        default:
          // Any index other than 0 or 1 is rejected, here and in setOperand alike.
          throw new UnsupportedOperationException();
      }
    }

    @Override
    public void setOperand(int i, SqlNode node) {
      switch (i) {
        case 0:
          key = node;
          break;
        case 1:
          value = node;
          break;
        default:
          throw new UnsupportedOperationException();
      }
    }
}

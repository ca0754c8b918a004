/*
 * Represents SHOW VARIABLES with a global flag and an optional pattern node. The pattern is the
 * only operand, at index 0, and can be replaced through setOperand. The flag is fixed at
 * construction and read only through isGlobal.
 */
package kd.bos.flydb.core.sql.tree;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlShowVariables extends SqlCall {
    private final SqlOperator sqlOperator;
    /**
     * Final and not among the operands, so walks over getOperandList never see it, and only
     * isGlobal exposes it.
     */
    private final boolean global;
    private SqlNode pattern;

    public SqlShowVariables(SqlParserPosition position, boolean global, SqlNode pattern) {
        super(position, SqlKind.SHOW_VARIABLES);
        this.global = global;
        this.pattern = pattern;
        this.sqlOperator = SqlOperators.of(SqlKind.SHOW_VARIABLES);
    }

    @Override
    public SqlOperator getOperator() {
      return sqlOperator;
    }

    @Override
    public List<SqlNode> getOperandList() {
      // Always holds one element, even when pattern is null.
      return Lists.newArrayList(pattern);
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
      return visitor.visitSqlShowVariables(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
      validator.validateSqlShowVariables(this);
    }

    @Override
    public int getOperandCount() {
      return 1;
    }

    @Override
    public SqlNode getOperand(int i) {
      if (i == 0) {
        return pattern;
      } else {
        // Only index 0 exists, and the same rule applies in setOperand.
        throw new UnsupportedOperationException();
      }
    }

    @Override
    public void setOperand(int i, SqlNode node) {
      if (i == 0) {
        pattern = node;
      } else {
        throw new UnsupportedOperationException();
      }
    }

    public boolean isGlobal() {
        return global;
    }

    public SqlNode getPattern() {
        return pattern;
    }
}

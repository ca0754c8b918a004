/*
 * Computes the DataType of an expression or query node within a validation scope. A call takes its
 * type from its operator's inferReturnType, an identifier from the scope lookup, and a literal
 * from itself. Queries and SHOW statements take the type of the namespace the validator registered
 * for them, so those namespaces must exist before inference. Dynamic parameters and node lists
 * give the unknown type, and a join node is rejected.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCase;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.util.BaseASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * <pre>
 * 用于对一个 SqlNode 进行类型推断
 * </pre>
 **/
public class DataTypeInfer extends BaseASTVisitor<DataType> {

    private final SqlValidator sqlValidator;

    private final SqlValidatorScope scope;

    public DataTypeInfer(
            SqlValidator sqlValidator,
            SqlValidatorScope scope
    ) {
        this.sqlValidator = sqlValidator;
        this.scope = scope;
    }

    @Override
    public DataType visitSqlBasicCall(SqlBasicCall node) {
        // An aliased expression has the type of the expression in operand 0, not of the alias.
        if (node.getKind() == SqlKind.AS) {
            return node.getOperand(0).accept(this);
        }

        return node.getOperator().inferReturnType(sqlValidator, scope, node);
    }

    @Override
    public DataType visitSqlCase(SqlCase node) {
        // The operands are typed in order and the ELSE, the last, gives the type. A missing ELSE
        // is a NULL literal; then the first THEN branch of known type gives it.
        DataType type = visitChildren(node);
        // For CASE WHEN c THEN 1 END the missing ELSE is NULL, so the type of the literal 1 is
        // returned. If every THEN is NULL or unknown, the NULL type is kept.
        if (type.getTypeName() == SqlTypeName.NULL) {
            for (SqlNode then : node.getOperand(SqlCase.THEN_OPERAND).cast(SqlNodeList.class)) {
                DataType thenType = sqlValidator.inferDataType(then, scope);
                if (thenType.getTypeName() != SqlTypeName.NULL && thenType.getTypeName() != SqlTypeName.UNKNOWN) {
                    return thenType;
                }
            }
        }
        return type;
    }

    @Override
    public DataType visitSqlDynamicParam(SqlDynamicParam node) {
        return this.sqlValidator.getTypeFactory().buildUnknownType();
    }

    @Override
    public DataType visitSqlIdentifier(SqlIdentifier node) {
        List<SqlValidatorScope.LookupPath> lookupPaths = this.scope.lookupScopeChild(node);
        // Identifiers must already be resolved by ExpressionValidator, which rejects zero or
        // several matches; with assertions off, an empty list fails at get(0).
        assert lookupPaths.size() == 1;
        return lookupPaths.get(0).dataType;
    }

    @Override
    public DataType visitSqlLiteral(SqlLiteral node) {
        return node.getDataType();
    }

    @Override
    public DataType visitSqlNodeList(SqlNodeList node) {
        return this.sqlValidator.getTypeFactory().buildUnknownType();
    }

    @Override
    public DataType visitSqlShow(SqlShow node) {
        return sqlValidator.getNamespace(node).getDataType();
    }

    @Override
    public DataType visitSqlJoin(SqlJoin node) {
        // Join types are built by JoinNamespace, not inferred here.
        throw Exceptions.of(ErrorCode.Unexpected, node.getPosition());
    }

    @Override
    public DataType visitSqlOrderBy(SqlOrderBy node) {
        return sqlValidator.getNamespace(node).getDataType();
    }

    @Override
    public DataType visitSqlSelect(SqlSelect node) {
        return sqlValidator.getNamespace(node).getDataType();
    }
}

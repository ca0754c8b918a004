package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;
import kd.bos.flydb.core.sql.type.TypeCoercion;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;
import kd.bos.flydb.core.sql.unparse.SqlUtil;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Base operator. Validation runs through inferReturnType: the operands' own types, then operand
 * count, operand coercion, operand type check, and last the return type inference; subclasses
 * refine each step and call super. By default an operator is written infix (a NAME b); NOT and the
 * unary minus are prefix, IS [NOT] NULL and ASC/DESC postfix.
 */
public class SqlOperatorImpl implements SqlOperator {

    private final String name;

    private final SqlKind kind;

    private final int leftPrecedence;

    private final int rightPrecedence;

    private final OperandTypeInference operandTypeInference;

    private final ReturnTypeInference returnTypeInference;

    public SqlOperatorImpl(String name, SqlKind kind, int precedence, boolean leftAssoc) {
        this(name, kind, precedence, leftAssoc, null, null);
    }

    /**
     * A left-associative operator binds its right side one step tighter, so a - b - c is written
     * without parentheses and a - (b - c) with them.
     */
    public SqlOperatorImpl(String name, SqlKind kind, int precedence, boolean leftAssoc,
                           OperandTypeInference operandTypeInference,
                           ReturnTypeInference returnTypeInference) {
        this.name = name;
        this.kind = kind;
        // For example, precedence 40 left-associative gives left 80 and right 81.
        // Right-associative gives 81 and 80. Since 2p + 1 < 2(p + 1), the pairs of different
        // precedences never overlap.
        this.leftPrecedence = 2 * precedence + (leftAssoc ? 0 : 1);
        this.rightPrecedence = 2 * precedence + (leftAssoc ? 1 : 0);
        this.operandTypeInference = operandTypeInference;
        this.returnTypeInference = returnTypeInference;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public SqlKind getKind() {
        return kind;
    }

    @Override
    public int getLeftPrecedence() {
        return leftPrecedence;
    }

    @Override
    public int getRightPrecedence() {
        return rightPrecedence;
    }

    @Override
    public SqlSyntax getSyntax() {
        switch (kind) {
            case NOT:
            case UNARY:
                return SqlSyntax.PREFIX;
            case IS_NULL:
            case IS_NOT_NULL:
            case ASCENDING:
            case DESCENDING:
                return SqlSyntax.POSTFIX;
            default:
                return SqlSyntax.BINARY;
        }
    }

    @Override
    public boolean needsSpace() {
        return true;
    }

    @Override
    public OperandTypeInference getOperandTypeInference() {
        return operandTypeInference;
    }

    @Override
    public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        // Operands are typed first, so nested calls are validated before this one. The count is
        // checked before coercion, so that coercions and the return type inference can read
        // operands by index.
        inferOperandTypes(sqlValidator, scope, sqlNode);
        checkOperandCount(sqlValidator, scope, sqlNode);
        operandTypeCoercion(sqlValidator, scope, sqlNode);
        checkOperandType(sqlValidator, scope, sqlNode);
        // An operator built with the four-argument constructor has no return type inference. It
        // fails here, but only after all the checks above have passed.
        if (returnTypeInference == null) {
            throw Exceptions.of(ErrorCode.OperatorRequireReturnType, sqlNode.getPosition(), name);
        }
        return returnTypeInference.inferReturnType(sqlValidator, scope, sqlNode);
    }

    /**
     * Types every operand first, so that calls nested in this one are validated too and each
     * operand's type is recorded, whether or not this operator's own checks look at it (COUNT(x)
     * does not). Queries and lists are typed by their own validation, a star has no type.
     */
    private void inferOperandTypes(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        for (SqlNode operand : sqlNode.cast(SqlCall.class).getOperandList()) {
            // A null operand is an absent optional slot and is skipped.
            if (operand == null || operand instanceof SqlNodeList || operand.isBelong(SqlKind.TOP_LEVEL)
                    || operand instanceof SqlIdentifier && ((SqlIdentifier) operand).isStar()) {
                continue;
            }
            sqlValidator.inferDataType(operand, scope);
        }
    }

    /**
     * Infix operators take two operands, prefix and postfix ones one.
     */
    public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        int expected;
        // getSyntax() is virtual, so a subclass's syntax decides this check. FUNCTION, FUNCTION_ID
        // and SPECIAL return without checking.
        switch (getSyntax()) {
            case BINARY:
                expected = 2;
                break;
            case PREFIX:
            case POSTFIX:
                expected = 1;
                break;
            default:
                return;
        }
        SqlCall call = sqlNode.cast(SqlCall.class);
        if (call.getOperandCount() != expected) {
            throw Exceptions.of(ErrorCode.OperatorRequireArgument, sqlNode.getPosition(), name, expected);
        }
    }

    /**
     * Casts operands to the types the operator works on. Each coercion acts only on its own kinds
     * (logical operators to boolean, IN list items to the left type, a LIKE pattern to the left
     * string type, math function arguments to numbers).
     */
    public void operandTypeCoercion(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        // Only SqlBasicCall nodes are coerced; other call nodes pass through unchanged. All four
        // coercions are offered every basic call, in this order.
        if (sqlNode instanceof SqlBasicCall) {
            SqlBasicCall call = (SqlBasicCall) sqlNode;
            TypeCoercion typeCoercion = sqlValidator.getTypeCoercion();
            typeCoercion.logicCoercion(scope, call);
            typeCoercion.inListCoercion(scope, call);
            typeCoercion.likeCoercion(scope, call);
            typeCoercion.mathFunctionCoercion(scope, call);
        }
    }

    /**
     * Nothing to check beyond what the coercions enforce; subclasses add their rules.
     */
    public void checkOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
    }

    /**
     * True when all operands of known type are of one category. An operand still untyped (a
     * dynamic parameter) or NULL takes its type from the others and so agrees with any.
     */
    protected boolean isSameCategoryOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlBasicCall call) {
        SqlTypeCategory category = null;
        for (SqlNode operand : call.getOperandList()) {
            SqlTypeCategory current = sqlValidator.inferDataType(operand, scope).getCategory();
            // For example, (1, NULL, 'a') gives INT and then a string, so the result is false.
            // (NULL, ?) and an empty operand list both give true.
            if (current == SqlTypeCategory.UNKNOWN || current == SqlTypeCategory.NULL) {
                continue;
            }
            if (category == null) {
                category = current;
            } else if (category != current) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void unParse(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec) {
        switch (getSyntax()) {
            case FUNCTION:
            case FUNCTION_ID:
                SqlUtil.unParseFunctionSyntax(this, writer, call, false);
                break;
            case PREFIX:
                if (kind == SqlKind.UNARY) {
                    // The sign is the literal operand 0, the value operand 1: -x.
                    writer.keyword(String.valueOf(call.getOperand(0).cast(SqlLiteral.class).getValue()));
                    // Without this, the sign and the value would be written apart, as "- x"
                    // instead of "-x".
                    writer.setNeedWhitespace(false);
                    // The value is bounded by this operator's right precedence on its left and by
                    // the caller's bound on its right.
                    call.getOperand(1).unParse(writer, rightPrecedence, rightPrec);
                } else {
                    writer.keyword(name);
                    // NOT is written as its name followed by its single operand, with the same
                    // bounds as the unary minus value.
                    call.getOperand(0).unParse(writer, rightPrecedence, rightPrec);
                }
                break;
            case POSTFIX:
                // The operand sits between the caller's left bound and this operator's left
                // precedence; the keyword follows it.
                call.getOperand(0).unParse(writer, leftPrec, leftPrecedence);
                writer.keyword(name);
                break;
            case SPECIAL:
                writer.keyword(name);
                for (SqlNode operand : call.getOperandList()) {
                    // Null operands are absent clauses and are skipped. Each operand present is
                    // written with bounds 0, 0.
                    if (operand != null) {
                        operand.unParse(writer, 0, 0);
                    }
                }
                break;
            default:
                // BINARY, and any syntax not listed above, is written infix.
                SqlUtil.unParseBinarySyntax(this, call, writer, leftPrec, rightPrec);
                break;
        }
    }
}

/*
 * Prints Rex expression trees as KSQL text into one clause builder. visitRexCall dispatches each
 * call by its SqlKind to a CallPrinter from a static table, and the printers recurse into operands
 * through the same visitor. Input references become columns printed by the translator's
 * CosmicProperty for the current clause. Literals become ? placeholders, with their values
 * appended as parameters in print order. Dynamic parameters, node lists, subqueries and range
 * references are not printed and raise Unexpected.
 */
package kd.bos.flydb.core.schema.cosmic.translate;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.rex.BaseRexNodeVisitor1;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexDynamicParam;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.rex.RexRangeRef;
import kd.bos.flydb.core.rex.RexSubQuery;
import kd.bos.flydb.core.sql.tree.SqlKind;

/**
 * 对接星空SQL方言SQL输出
 */
public class KSQLDialectSqlPrinter extends BaseRexNodeVisitor1 implements DialectSqlPrinter {
    /**
     * Static and filled once in the static block, so all instances share it; lookups compare
     * SqlKind keys by identity, and kinds without an entry make visitRexCall throw.
     */
    private static final IdentityHashMap<SqlKind, CallPrinter> callMapper = new IdentityHashMap<>();
    private final Translator translator;
    private final SqlSegmentBuilder.ClauseBuilder clauseBuilder;
    private final SqlSegmentBuilder.Clause clause;

    static {
        // 二元操作符
        callMapper.put(SqlKind.PLUS, new BinaryOperatorPrinter("+"));
        callMapper.put(SqlKind.MINUS, new BinaryOperatorPrinter("-"));
        callMapper.put(SqlKind.TIMES, new BinaryOperatorPrinter("*"));
        callMapper.put(SqlKind.MOD, new BinaryOperatorPrinter("%"));
        callMapper.put(SqlKind.DIVIDE, new BinaryOperatorPrinter("/"));
        callMapper.put(SqlKind.AND, new BinaryOperatorPrinter("AND"));
        callMapper.put(SqlKind.OR, new BinaryOperatorPrinter("OR"));
        callMapper.put(SqlKind.NOT, new NotOperatorPrinter());
        callMapper.put(SqlKind.EQUALS, new BinaryOperatorPrinter("="));
        callMapper.put(SqlKind.NOT_EQUALS, new BinaryOperatorPrinter("<>"));
        callMapper.put(SqlKind.LESS_THAN, new BinaryOperatorPrinter("<"));
        callMapper.put(SqlKind.LESS_THAN_OR_EQUALS, new BinaryOperatorPrinter("<="));
        callMapper.put(SqlKind.GREATER_THAN, new BinaryOperatorPrinter(">"));
        callMapper.put(SqlKind.GREATER_THAN_OR_EQUALS, new BinaryOperatorPrinter(">="));

        // is null & is not null
        callMapper.put(SqlKind.IS_NULL, new IsNullPrinter());
        callMapper.put(SqlKind.IS_NOT_NULL, new IsNotNullPrinter());

        //  in  & not in
        callMapper.put(SqlKind.IN, new InPrinter(false));
        callMapper.put(SqlKind.NOT_IN, new InPrinter(true));

        // like & not like
        callMapper.put(SqlKind.LIKE, new BinaryOperatorPrinter("LIKE"));
        callMapper.put(SqlKind.NOT_LIKE, new BinaryOperatorPrinter("NOT LIKE"));

        // function
        callMapper.put(SqlKind.FUNC_ABS, new FunctionPrinter("abs"));
        callMapper.put(SqlKind.FUNC_MOD, new FunctionPrinter("mod"));
        callMapper.put(SqlKind.FUNC_CEIL, new FunctionPrinter("ceiling"));
        callMapper.put(SqlKind.FUNC_FLOOR, new FunctionPrinter("floor"));
        callMapper.put(SqlKind.FUNC_SIN, new FunctionPrinter("sin"));
        callMapper.put(SqlKind.FUNC_TAN, new FunctionPrinter("tan"));
        callMapper.put(SqlKind.FUNC_CONCAT, new FunctionPrinter("concat"));
        callMapper.put(SqlKind.FUNC_LENGTH, new FunctionPrinter("length"));
        // Dialect names differ from the SqlKind names: lower maps to lcase, upper to ucase, ceil
        // to ceiling and substr to substring.
        callMapper.put(SqlKind.FUNC_LOWER, new FunctionPrinter("lcase"));
        callMapper.put(SqlKind.FUNC_UPPER, new FunctionPrinter("ucase"));
        callMapper.put(SqlKind.FUNC_SUBSTR, new FunctionPrinter("substring"));
    }


    /**
     * clause fixes, for the printer's lifetime, which CosmicProperty print method input references
     * use.
     */
    public KSQLDialectSqlPrinter(SqlSegmentBuilder.ClauseBuilder clauseBuilder
            , SqlSegmentBuilder.Clause clause
            , Translator translator) {
        this.translator = translator;
        this.clause = clause;
        this.clauseBuilder = clauseBuilder;
    }


    /**
     * 添加空格
     */
    @Override
    public void appendBlankSpace() {
        clauseBuilder.appendBlankSpace();
    }

    @Override
    public void printKeyword(String string) {
        clauseBuilder.append(string);
    }

    @Override
    public void deleteLastChar() {
        clauseBuilder.deleteLastChar();
    }

    @Override
    public void visitRexCall(RexCall call) {
        CallPrinter printer = callMapper.get(call.getKind());
        if (printer == null) {
            // Unexpected1 carries the call digest, so the unsupported expression appears in the
            // error.
            throw Exceptions.of(ErrorCode.Unexpected1, call.getDigest());
        }
        printer.print(call, this.clauseBuilder, this);
    }

    @Override
    public void visitRexDynamicParam(RexDynamicParam dynamicParam) {
        // Dynamic parameters are rejected; literal values are the only parameters this printer
        // produces.
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    @Override
    public void visitRexInputRef(RexInputRef inputRef) {
        // The translator resolves the input index to a property; the clause given to the
        // constructor picks the print method, and any clause other than SELECT_LIST or WHERE
        // prints nothing.
        CosmicProperty cosmicProperty = translator.getProperty(inputRef.getIndex());
        if (this.clause == SqlSegmentBuilder.Clause.SELECT_LIST) {
            cosmicProperty.printInSelectListClause(clauseBuilder);
        } else if (this.clause == SqlSegmentBuilder.Clause.WHERE) {
            cosmicProperty.printInWhereClause(clauseBuilder);
        }
    }

    @Override
    public void visitRexLiteral(RexLiteral literal) {
        super.visitRexLiteral(literal);
        // Placeholder and parameter are appended in the same step, so each ? lines up with the
        // parameter added alongside it.
        this.clauseBuilder.append("?");
        this.clauseBuilder.appendParam(literalToObject(literal));
    }

    @Override
    public void visitRexNodeList(RexNodeList nodeList) {
        // Node lists are read only by InPrinter through a cast, never visited on their own.
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    @Override
    public void visitRexSubQuery(RexSubQuery subQuery) {
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    @Override
    public void visitRexRangeRef(RexRangeRef rexRangeRef) {
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    //region Function Printer

    /**
     * 数学/逻辑二元操作符输出
     */
    private static class BinaryOperatorPrinter implements CallPrinter {
        private final String operate;

        public BinaryOperatorPrinter(String operate) {
            this.operate = operate;
        }

        @Override
        public void print(RexCall call, SqlSegmentBuilder.ClauseBuilder builder, DialectSqlPrinter printer) {
            // The call is printed in parentheses, so nested calls keep the given tree order.
            builder.append("(");
            call.getOperand(0).accept(printer);
            printer.appendBlankSpace();
            builder.append(this.operate);
            printer.appendBlankSpace();
            call.getOperand(1).accept(printer);
            builder.append(")");
        }
    }

    /**
     * Not操作符输出
     */
    private static class NotOperatorPrinter implements CallPrinter {
        @Override
        public void print(RexCall call, SqlSegmentBuilder.ClauseBuilder builder, DialectSqlPrinter printer) {
            // Writes a leading space and then NOT (operand); an operand that is itself a binary
            // call keeps its own parentheses inside.
            printer.appendBlankSpace();
            builder.append("NOT (");
            call.getOperand(0).accept(printer);
            builder.append(")");
        }
    }

    /**
     * is null 字符表达式的输出
     */
    private static class IsNullPrinter implements CallPrinter {
        @Override
        public void print(RexCall call, SqlSegmentBuilder.ClauseBuilder builder, DialectSqlPrinter printer) {
            // No parentheses are added, so the operand prints as-is, followed by IS NULL.
            call.getOperand(0).accept(printer);
            printer.appendBlankSpace();
            builder.append("IS NULL");
        }
    }

    /**
     * is NOT null 字符表达式的输出
     */
    private static class IsNotNullPrinter implements CallPrinter {
        @Override
        public void print(RexCall call, SqlSegmentBuilder.ClauseBuilder builder, DialectSqlPrinter printer) {
            call.getOperand(0).accept(printer);
            printer.appendBlankSpace();
            builder.append("IS NOT NULL");
        }
    }

    private static Object literalToObject(RexLiteral literal) {
        // The raw literal value goes into the parameter list unchanged, with no text conversion
        // here.
        return literal.getValue();
    }


    private static class InPrinter implements CallPrinter {
        private final boolean isNotIn;

        public InPrinter(boolean isNotIn) {
            this.isNotIn = isNotIn;
        }

        @Override
        public void print(RexCall call, SqlSegmentBuilder.ClauseBuilder builder, DialectSqlPrinter printer) {
            // in 的输出放在单独的片段中
            SqlSegment inSegment = builder.newSegment(true);
            call.getOperand(0).accept(printer);
            builder.appendBlankSpace();
            if (this.isNotIn) {
                builder.append("NOT IN");
            } else {
                builder.append("IN");
            }

            // 并且只能为RexNodeList
            RexNodeList params = call.getOperand(1).cast(RexNodeList.class);

            List<Object> objectParamList = new ArrayList<>(params.size());
            for (RexNode param : params) {
                if (param instanceof RexLiteral) {
                    objectParamList.add(literalToObject(param.cast(RexLiteral.class)));
                } else {
                    // 不预期的参数类型
                    throw Exceptions.of(ErrorCode.Unexpected);
                }
            }

            // Values are attached only after every element passes the check, so a failing list
            // leaves inSegment.params unchanged.
            inSegment.params.addAll(objectParamList);
            builder.newSegment(false);
        }
    }


    private static class FunctionPrinter implements CallPrinter {
        private final String functionName;

        public FunctionPrinter(String functionName) {
            this.functionName = functionName;
        }

        @Override
        public void print(RexCall call, SqlSegmentBuilder.ClauseBuilder builder, DialectSqlPrinter printer) {
            // Prints a space, the dialect name and a comma-separated argument list, so
            // FUNC_SUBSTR(a, 1, 2) gives substring(<a>,?,?) with 1 and 2 as parameters; a null
            // operand list gives name().
            builder.appendBlankSpace();
            builder.append(this.functionName);
            builder.append("(");
            if (call.getOperands() != null) {
                boolean first = true;
                for (RexNode operand : call.getOperands()) {
                    // 参数之间用逗号分隔
                    if (!first) {
                        builder.append(",");
                    }
                    operand.accept(printer);
                    first = false;
                }
            }
            builder.append(")");
        }
    }
    //endregion
}

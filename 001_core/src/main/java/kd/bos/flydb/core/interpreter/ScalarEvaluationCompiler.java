/*
 * Turns a row-expression tree into a tree of ScalarEvaluation objects that the interpreter
 * evaluates. compile hands each node to compile0. Literals and input references become leaf
 * evaluations directly, and a subquery is run at once with its first column frozen into a literal
 * list. Every call goes to the ScalarProduce registered for its SqlKind. Each producer checks its
 * operands, compiles them by calling back into compile and wraps the results in one evaluation
 * class, so the output mirrors the input tree node for node; the producer table is static and
 * filled once at class load, and the Context is read only when a subquery must be run.
 */
package kd.bos.flydb.core.interpreter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.FlyPrepare;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.interpreter.scalar.Abs;
import kd.bos.flydb.core.interpreter.scalar.Add;
import kd.bos.flydb.core.interpreter.scalar.And;
import kd.bos.flydb.core.interpreter.scalar.CaseWhen;
import kd.bos.flydb.core.interpreter.scalar.Cast;
import kd.bos.flydb.core.interpreter.scalar.Ceiling;
import kd.bos.flydb.core.interpreter.scalar.Concat;
import kd.bos.flydb.core.interpreter.scalar.CurrentSchema;
import kd.bos.flydb.core.interpreter.scalar.CurrentUser;
import kd.bos.flydb.core.interpreter.scalar.Divide;
import kd.bos.flydb.core.interpreter.scalar.Equals;
import kd.bos.flydb.core.interpreter.scalar.Floor;
import kd.bos.flydb.core.interpreter.scalar.GT;
import kd.bos.flydb.core.interpreter.scalar.GTE;
import kd.bos.flydb.core.interpreter.scalar.InListOrNot;
import kd.bos.flydb.core.interpreter.scalar.InputRef;
import kd.bos.flydb.core.interpreter.scalar.IsNullOrNot;
import kd.bos.flydb.core.interpreter.scalar.LT;
import kd.bos.flydb.core.interpreter.scalar.LTE;
import kd.bos.flydb.core.interpreter.scalar.Length;
import kd.bos.flydb.core.interpreter.scalar.LikeOrNot;
import kd.bos.flydb.core.interpreter.scalar.Literal;
import kd.bos.flydb.core.interpreter.scalar.Lower;
import kd.bos.flydb.core.interpreter.scalar.Mod;
import kd.bos.flydb.core.interpreter.scalar.Multiply;
import kd.bos.flydb.core.interpreter.scalar.Not;
import kd.bos.flydb.core.interpreter.scalar.NotEquals;
import kd.bos.flydb.core.interpreter.scalar.OR;
import kd.bos.flydb.core.interpreter.scalar.ScalarEvaluation;
import kd.bos.flydb.core.interpreter.scalar.SubString;
import kd.bos.flydb.core.interpreter.scalar.Subtract;
import kd.bos.flydb.core.interpreter.scalar.ToChar;
import kd.bos.flydb.core.interpreter.scalar.ToDate;
import kd.bos.flydb.core.interpreter.scalar.ToDatetime;
import kd.bos.flydb.core.interpreter.scalar.ToDecimal;
import kd.bos.flydb.core.interpreter.scalar.ToTime;
import kd.bos.flydb.core.interpreter.scalar.Unary;
import kd.bos.flydb.core.interpreter.scalar.Upper;
import kd.bos.flydb.core.interpreter.scalar.Version;
import kd.bos.flydb.core.interpreter.scalar.XOR;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexDynamicParam;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.rex.RexSubQuery;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * Keeps no per-expression state apart from the Context, so one instance can compile many
 * expressions, and every instance shares the same static producer table.
 */
public class ScalarEvaluationCompiler
{
    /**
     * Supplies the FlyPrepare used to compile and run subquery operands; no other branch in this
     * class reads it.
     */
    private final Context context;

    /**
     * The context is stored without a check, so a null context only fails later, when a subquery
     * operand calls prepare on it.
     */
    public ScalarEvaluationCompiler(Context context)
    {
        this.context = context;
    }

    /**
     * This is both the public entry point and the method every producer calls for each operand, so
     * every nested node passes through the same dispatch in compile0; the recursion is as deep as
     * the expression tree.
     */
    public ScalarEvaluation compile(RexNode rexNode)
    {
        return compile0(rexNode);
    }

    /**
     * Tests the node's class in a fixed order: literal, input reference, call, subquery, dynamic
     * parameter, then null. The null test can sit after the instanceof tests because instanceof is
     * false for null, and it must come before the final branch, which calls getDigest on the node.
     */
    private ScalarEvaluation compile0(RexNode rexNode)
    {
        if (rexNode instanceof RexLiteral) {
            return rexLiteral(rexNode.cast(RexLiteral.class));
        }
        else if (rexNode instanceof RexInputRef) {
            return rexInputRef(rexNode.cast(RexInputRef.class));
        }
        else if (rexNode instanceof RexCall) {
            RexCall call = rexNode.cast(RexCall.class);
            // Calls are dispatched by kind, not by class: a RexCall whose kind was never
            // registered in the static block below fails here with UnsupportedCompiler, carrying
            // the node itself.
            ScalarProduce scalarProduce = scalarProduceMap.get(rexNode.getKind());
            if (scalarProduce == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompiler, rexNode);
            }
            // The producer receives this compiler so it can compile its own operands recursively,
            // and it returns the finished subtree for the whole call.
            return scalarProduce.produce(call, this);
        }
        else if (rexNode instanceof RexSubQuery) {
            // 子查询先执行，其结果的第一列作为常量列表求值
            FlyPrepare prepare = context.prepare();
            // A subquery operand is compiled and run here, and its rows' first values become a
            // literal list, which IN and NOT IN flatten into their set of right-hand values.
            RelNode sq = ((RexSubQuery) rexNode).getQuery();
            // The cast requires the subquery's plan to be a BindableNode; any other RelNode ends
            // in a ClassCastException before anything runs.
            Executor executor = prepare.compile((BindableNode) sq);
            // The subquery runs once, while this expression is being compiled, not when the
            // resulting evaluation is later applied to rows; its rows are reached through the
            // cursor id held in the QueryResult.
            Executor.QueryResult result = (Executor.QueryResult) executor.executeQuery();
            OutputManager.Cursor cursor = OutputManager.getCursor(result.cursorId);
            List<Object> values = new ArrayList<>();
            // Reads from offset 0 as many rows as the cursor reports, with the long count narrowed
            // to int, and keeps only column 0 of each row. Example: rows (1,'a') and (2,'b') give
            // values [1, 2].
            for (Row row : cursor.fetch(result.cursorId, 0, (int) cursor.getCount(result.cursorId))) {
                values.add(row.get(0));
            }
            // Closing comes only after every value has been copied into the list, so the returned
            // Literal no longer depends on the cursor.
            cursor.close(result.cursorId);
            // The list itself becomes the literal's value, typed with the subquery node's type; if
            // the cursor yields no rows the list is empty.
            return new Literal(values, rexNode.getType());
        }
        else if (rexNode instanceof RexDynamicParam) {
            // A dynamic parameter has no value at this stage, so any one left anywhere in the tree
            // stops compilation of the whole expression.
            throw Exceptions.of(ErrorCode.UnsupportedCompiler, "DynamicParam");
        }
        else if (rexNode == null) {
            // Reached by a null root, or by a null operand that a producer passes on without its
            // own check, such as the value of a unary call or the else branch of a CASE.
            throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
        }
        else {
            // Any other RexNode subclass is rejected and reported by its digest text.
            throw Exceptions.of(ErrorCode.UnsupportedCompiler, rexNode.getDigest());
        }
    }

    /**
     * The value and type go into the Literal leaf unchanged; no conversion or folding happens at
     * this point.
     */
    private ScalarEvaluation rexLiteral(RexLiteral literal)
    {
        return new Literal(literal.getValue(), literal.getType());
    }

    /**
     * The leaf keeps only the column index and type, so the index must match the layout of the
     * rows the evaluation will later read.
     */
    private ScalarEvaluation rexInputRef(RexInputRef inputRef)
    {
        return new InputRef(inputRef.getIndex(), inputRef.getType());
    }

    /**
     * Keys are compared by reference, so a lookup matches only the exact SqlKind instance
     * registered in the static block. The map is written only in that block at class load, and
     * afterwards compile0 only reads it.
     */
    private static Map<SqlKind, ScalarProduce> scalarProduceMap = new IdentityHashMap<>();

    static {
        // 加法操作
        AddCompile addCompile = new AddCompile();
        // 减法操作
        SubtractCompile subtractCompile = new SubtractCompile();
        // 乘法操作
        MultiplyCompile multiplyCompile = new MultiplyCompile();
        // 取模操作
        ModCompile modCompile = new ModCompile();
        // 除法操作
        DivideCompile divideCompile = new DivideCompile();
        // 一元操作符
        UnaryCompile unaryCompile = new UnaryCompile();
        // 与操作
        AndCompile andCompile = new AndCompile();
        // 或操作
        OrCompile orCompile = new OrCompile();
        // 非操作
        NotCompile notCompile = new NotCompile();
        // 等于操作
        EqualsCompile equalsCompile = new EqualsCompile();
        // 不等于操作
        NotEqualsCompile notEqualsCompile = new NotEqualsCompile();
        // 小于操作
        LessThanCompile lessThanCompile = new LessThanCompile();
        // 小于或等于操作
        LessThanOrEqualsCompile lessThanOrEqualsCompile = new LessThanOrEqualsCompile();
        // 大于操作
        GreaterThanCompile greaterThanCompile = new GreaterThanCompile();
        // 大于或等于操作
        GreaterThanOrEqualsCompile greaterThanOrEqualsCompile = new GreaterThanOrEqualsCompile();
        // 空判断：IsNull
        IsNullCompile isNullCompile = new IsNullCompile();
        // 空判断：IsNotNull
        IsNotNullCompile isNotNullCompile = new IsNotNullCompile();
        // IN：(x,x1,x2,x3...)或(x,子查询)
        InCompile inCompile = new InCompile();
        // NOT IN：(x,x1,x2,x3...)或(x,子查询)
        NotInCompile notInCompile = new NotInCompile();
        // LIKE：x like(y)
        LikeCompile likeCompile = new LikeCompile();
        // NOT LIKE：x not like(y)
        NotLikeCompile notLikeCompile = new NotLikeCompile();
        // 条件表达式：CaseWhen
        CaseWhenCompile caseWhenCompile = new CaseWhenCompile();
        // 逻辑操作符：FuncAnd
        FuncAndCompile funcAndCompile = new FuncAndCompile();
        // 逻辑操作符：FuncOr
        FuncOrCompile funcOrCompile = new FuncOrCompile();
        // 逻辑操作符：FuncXor
        FuncXorCompile funcXorCompile = new FuncXorCompile();
        // 数学函数：FuncAbs
        FuncAbsCompile funcAbsCompile = new FuncAbsCompile();
        // 数学函数：FuncMod
        FuncModCompile funcModCompile = new FuncModCompile();
        // 数学函数：FuncCeiling
        FuncCeilCompile funcCeilCompile = new FuncCeilCompile();
        // 数学函数：FuncFloor
        FuncFloorCompile funcFloorCompile = new FuncFloorCompile();
        // 字符串函数：FuncConcat
        FuncConcatCompile funcConcatCompile = new FuncConcatCompile();
        // 字符串函数：FuncLength
        FuncLengthCompile funcLengthCompile = new FuncLengthCompile();
        // 字符串函数：FuncLower
        FuncLowerCompile funcLowerCompile = new FuncLowerCompile();
        // 字符串函数：FuncUpper
        FuncUpperCompile funcUpperCompile = new FuncUpperCompile();
        // 字符串函数：FuncSubString
        FuncSubStringCompile funcSubStringCompile = new FuncSubStringCompile();
        // 类型转换函数：FuncCast
        FuncCastCompile funcCastCompile = new FuncCastCompile();
        // 类型转换函数：FuncToChar
        FuncToCharCompile funcToCharCompile = new FuncToCharCompile();
        // 类型转换函数：FuncToDate
        FuncToDateCompile funcToDateCompile = new FuncToDateCompile();
        // 类型转换函数：FuncToTime
        FuncToTimeCompile funcToTimeCompile = new FuncToTimeCompile();
        // 类型转换函数：FuncToDateTime
        FuncToDateTimeCompile funcToDateTimeCompile = new FuncToDateTimeCompile();
        // 类型转换函数：FuncToDecimal
        FuncToDecimalCompile funcToDecimalCompile = new FuncToDecimalCompile();
        // 系统函数：FuncVersion
        FuncVersionCompile funcVersionCompile = new FuncVersionCompile();
        // 系统函数：FuncCurrentUser
        FuncCurrentUserCompile funcCurrentUserCompile = new FuncCurrentUserCompile();
        // 系统函数：FuncCurrentSchema
        FuncCurrentSchemaCompile funcCurrentSchemaCompile = new FuncCurrentSchemaCompile();

        // Each kind is registered once. AND and FUNC_AND, OR and FUNC_OR, and MOD and FUNC_MOD go
        // to distinct producer objects that build the same evaluation classes, so the operator and
        // function spellings evaluate alike. Putting a kind twice would keep only the last
        // producer.
        scalarProduceMap.put(SqlKind.PLUS, addCompile);
        scalarProduceMap.put(SqlKind.MINUS, subtractCompile);
        scalarProduceMap.put(SqlKind.TIMES, multiplyCompile);
        scalarProduceMap.put(SqlKind.MOD, modCompile);
        scalarProduceMap.put(SqlKind.DIVIDE, divideCompile);
        scalarProduceMap.put(SqlKind.UNARY, unaryCompile);
        scalarProduceMap.put(SqlKind.AND, andCompile);
        scalarProduceMap.put(SqlKind.OR, orCompile);
        scalarProduceMap.put(SqlKind.NOT, notCompile);
        scalarProduceMap.put(SqlKind.EQUALS, equalsCompile);
        scalarProduceMap.put(SqlKind.NOT_EQUALS, notEqualsCompile);
        scalarProduceMap.put(SqlKind.LESS_THAN, lessThanCompile);
        scalarProduceMap.put(SqlKind.LESS_THAN_OR_EQUALS, lessThanOrEqualsCompile);
        scalarProduceMap.put(SqlKind.GREATER_THAN, greaterThanCompile);
        scalarProduceMap.put(SqlKind.GREATER_THAN_OR_EQUALS, greaterThanOrEqualsCompile);
        scalarProduceMap.put(SqlKind.IS_NULL, isNullCompile);
        scalarProduceMap.put(SqlKind.IS_NOT_NULL, isNotNullCompile);
        scalarProduceMap.put(SqlKind.IN, inCompile);
        scalarProduceMap.put(SqlKind.NOT_IN, notInCompile);
        scalarProduceMap.put(SqlKind.LIKE, likeCompile);
        scalarProduceMap.put(SqlKind.NOT_LIKE, notLikeCompile);
        scalarProduceMap.put(SqlKind.CASE, caseWhenCompile);
        scalarProduceMap.put(SqlKind.FUNC_AND, funcAndCompile);
        scalarProduceMap.put(SqlKind.FUNC_OR, funcOrCompile);
        scalarProduceMap.put(SqlKind.FUNC_XOR, funcXorCompile);
        scalarProduceMap.put(SqlKind.FUNC_ABS, funcAbsCompile);
        scalarProduceMap.put(SqlKind.FUNC_MOD, funcModCompile);
        scalarProduceMap.put(SqlKind.FUNC_CEIL, funcCeilCompile);
        scalarProduceMap.put(SqlKind.FUNC_FLOOR, funcFloorCompile);
        scalarProduceMap.put(SqlKind.FUNC_CONCAT, funcConcatCompile);
        scalarProduceMap.put(SqlKind.FUNC_LENGTH, funcLengthCompile);
        scalarProduceMap.put(SqlKind.FUNC_LOWER, funcLowerCompile);
        scalarProduceMap.put(SqlKind.FUNC_UPPER, funcUpperCompile);
        scalarProduceMap.put(SqlKind.FUNC_SUBSTR, funcSubStringCompile);
        scalarProduceMap.put(SqlKind.FUNC_CAST, funcCastCompile);
        scalarProduceMap.put(SqlKind.FUNC_TO_CHAR, funcToCharCompile);
        scalarProduceMap.put(SqlKind.FUNC_TO_DATE, funcToDateCompile);
        scalarProduceMap.put(SqlKind.FUNC_TO_TIME, funcToTimeCompile);
        scalarProduceMap.put(SqlKind.FUNC_TO_DATETIME, funcToDateTimeCompile);
        scalarProduceMap.put(SqlKind.FUNC_TO_DECIMAL, funcToDecimalCompile);
        scalarProduceMap.put(SqlKind.FUNC_VERSION, funcVersionCompile);
        scalarProduceMap.put(SqlKind.FUNC_CURRENT_USER, funcCurrentUserCompile);
        scalarProduceMap.put(SqlKind.FUNC_CURRENT_SCHEMA, funcCurrentSchemaCompile);
    }

    /**
     * Strategy for one SqlKind: it takes a call and the compiler that is compiling it, and returns
     * the evaluation for the whole call. Implementations compile operands through the compiler
     * they are given, so nested subqueries still reach the same Context.
     */
    @FunctionalInterface
    public static interface ScalarProduce {
        ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler);
    }

    /**
     * Template for most producers below: read operands 0 and 1, reject a null one before compiling
     * anything, then compile left before right and pass them in that order. Operands past index 1
     * are not read.
     */
    private static class AddCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Add(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Operands 0 and 1 reach Subtract in that order, so the order of the constructor arguments
     * decides which side is taken from which.
     */
    private static class SubtractCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Subtract(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Same shape as AddCompile; both operands must be present even though multiplication is
     * commutative.
     */
    private static class MultiplyCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Multiply(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Only the operands are compiled here; no divisor is inspected, so a constant 0 divisor
     * compiles like any other literal.
     */
    private static class DivideCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Divide(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Serves SqlKind.MOD; FuncModCompile further down builds the same Mod evaluation for FUNC_MOD.
     */
    private static class ModCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Mod(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Builds a two-input And for the AND operator; FuncAndCompile gives an identical result for
     * FUNC_AND.
     */
    private static class AndCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new And(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Builds a two-input OR, so a chain a OR b OR c has to arrive as nested calls, each of which
     * comes back through compile.
     */
    private static class OrCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new OR(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Only operand 0 is read and checked, then wrapped in Not.
     */
    private static class NotCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Not(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * Equals receives the operands in call order; how values of mixed types compare is left to
     * Equals itself.
     */
    private static class EqualsCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Equals(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Mirror of EqualsCompile that builds NotEquals instead.
     */
    private static class NotEqualsCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new NotEquals(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Operand order sets the direction: a < b compiles to LT(a, b), and swapping the two arguments
     * would turn it into b < a.
     */
    private static class LessThanCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new LT(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Same as LessThanCompile but builds LTE, so a <= b becomes LTE(a, b).
     */
    private static class LessThanOrEqualsCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new LTE(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Builds GT(a, b) for a > b, with the operands kept in call order.
     */
    private static class GreaterThanCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new GT(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Builds GTE(a, b) for a >= b, with the operands kept in call order.
     */
    private static class GreaterThanOrEqualsCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new GTE(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * IS NULL and IS NOT NULL share IsNullOrNot; the flag true here selects the IS NULL test.
     */
    private static class IsNullCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new IsNullOrNot(scalarEvaluationCompiler.compile(l), true);
        }
    }

    /**
     * Same as IsNullCompile, with the flag false selecting the IS NOT NULL test.
     */
    private static class IsNotNullCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new IsNullOrNot(scalarEvaluationCompiler.compile(l), false);
        }
    }

    /**
     * Operand 0 is the tested value and operand 1 holds the candidates. Example: x IN (1, 2, 3)
     * arrives as a RexNodeList of three literals and yields three Literal evaluations, while x IN
     * (subquery) yields one Literal whose value is the subquery's first-column list.
     */
    private static class InCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            // IN：右侧为值列表或单个节点
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            // Holds one evaluation per candidate, in the order the candidates appear in the call.
            List<ScalarEvaluation> rightScalarEvaluations = new ArrayList<>();
            // Iterating a RexNodeList compiles each item on its own; an empty list leaves the
            // candidate list empty.
            if (r instanceof RexNodeList) {
                for (RexNode node : ((RexNodeList) (r))) {
                    rightScalarEvaluations.add(scalarEvaluationCompiler.compile(node));
                }
            }
            else {
                // A single right operand, such as a subquery, becomes a one-element list; for a
                // subquery that element is the literal list of its values built by compile0.
                rightScalarEvaluations.add(scalarEvaluationCompiler.compile(r));
            }
            // The tested value is compiled after all candidates, and the flag true marks IN.
            return new InListOrNot(scalarEvaluationCompiler.compile(l), rightScalarEvaluations, true);
        }
    }

    /**
     * Compiles exactly as InCompile does; only the final flag differs.
     */
    private static class NotInCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            // NOT IN：右侧为值列表或单个节点
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            List<ScalarEvaluation> rightScalarEvaluations = new ArrayList<>();
            if (r instanceof RexNodeList) {
                for (RexNode node : ((RexNodeList) (r))) {
                    rightScalarEvaluations.add(scalarEvaluationCompiler.compile(node));
                }
            }
            else {
                rightScalarEvaluations.add(scalarEvaluationCompiler.compile(r));
            }
            // The flag false turns the same candidate list into a NOT IN test.
            return new InListOrNot(scalarEvaluationCompiler.compile(l), rightScalarEvaluations, false);
        }
    }

    /**
     * Operand 0 is the text and operand 1 the pattern. Both are compiled as general expressions,
     * so the pattern may be a column as well as a literal, and the flag true marks LIKE.
     */
    private static class LikeCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            // LIKE：x like(y)
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new LikeOrNot(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r), true);
        }
    }

    /**
     * Identical to LikeCompile except for the flag false, which marks NOT LIKE.
     */
    private static class NotLikeCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            // NOT LIKE：x not like(y)
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new LikeOrNot(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r), false);
        }
    }

    /**
     * Expects three operands: a list of conditions, a list of results, and one else expression.
     */
    private static class CaseWhenCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            // Both casts require list operands: a non-list operand fails inside cast, and a null
            // operand throws a NullPointerException before any check.
            RexNodeList whens = rexNode.getOperand(0).cast(RexNodeList.class), thens = rexNode.getOperand(1).cast(RexNodeList.class);
            // The else node is not checked here; if it is null, compile0 throws
            // UnsupportedCompilerNull when it is compiled below.
            RexNode elseNode = rexNode.getOperand(2);
            // The sizes are compared only when assertions are enabled; without them, a shorter
            // results list fails in thens.get(i), and surplus results are never compiled.
            assert whens.size() == thens.size();
            List<ScalarEvaluation> whenScalarEvaluations = new ArrayList<>(whens.size());
            List<ScalarEvaluation> thenScalarEvaluations = new ArrayList<>(thens.size());
            // Pairs are compiled by index, so condition i stays matched with result i. Example:
            // CASE WHEN a > 1 THEN 'x' WHEN a > 0 THEN 'y' ELSE 'z' END gives conditions [a > 1, a
            // > 0], results ['x', 'y'] and else 'z'.
            for (int i = 0; i < whens.size(); i++) {
                whenScalarEvaluations.add(scalarEvaluationCompiler.compile(whens.get(i)));
                thenScalarEvaluations.add(scalarEvaluationCompiler.compile(thens.get(i)));
            }
            // The else branch is compiled last, after every pair.
            return new CaseWhen(whenScalarEvaluations, thenScalarEvaluations, scalarEvaluationCompiler.compile(elseNode));
        }
    }

    /**
     * Function form FUNC_AND, built into the same And evaluation as the AND operator.
     */
    private static class FuncAndCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new And(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Function form FUNC_OR, built into the same OR evaluation as the OR operator.
     */
    private static class FuncOrCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new OR(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Only operands 0 and 1 are compiled and passed to XOR, in call order.
     */
    private static class FuncXorCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new XOR(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * Single-argument math function: only operand 0 is read, checked and wrapped in Abs.
     */
    private static class FuncAbsCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Abs(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * Function form FUNC_MOD, built into the same Mod evaluation as the MOD operator.
     */
    private static class FuncModCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), r = rexNode.getOperand(1);
            if (l == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Mod(scalarEvaluationCompiler.compile(l), scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * FUNC_CEIL reads and checks operand 0 only and wraps it in Ceiling.
     */
    private static class FuncCeilCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Ceiling(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * FUNC_FLOOR reads and checks operand 0 only and wraps it in Floor.
     */
    private static class FuncFloorCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Floor(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * Unlike the fixed-arity producers, this takes every operand of the call, so concatenation
     * accepts any number of arguments.
     */
    private static class FuncConcatCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            List<RexNode> operands = rexNode.getOperands();
            List<ScalarEvaluation> scalarEvaluations = new ArrayList<>(operands.size());
            for (RexNode l : operands) {
                // Each operand is checked just before it is compiled, so a null operand aborts
                // only after the earlier ones, including any subquery inside them, have already
                // been compiled.
                if (l == null) {
                    throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
                }
                scalarEvaluations.add(scalarEvaluationCompiler.compile(l));
            }

            // Order is kept: CONCAT(a, b, c) gives the array [a, b, c], and a call with no
            // operands gives an empty array.
            return new Concat(scalarEvaluations.toArray(new ScalarEvaluation[0]));
        }
    }

    /**
     * FUNC_LENGTH reads and checks operand 0 only and wraps it in Length.
     */
    private static class FuncLengthCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Length(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * FUNC_LOWER reads and checks operand 0 only and wraps it in Lower.
     */
    private static class FuncLowerCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Lower(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * FUNC_UPPER reads and checks operand 0 only and wraps it in Upper.
     */
    private static class FuncUpperCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Upper(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * All three operands are required and are checked together before any is compiled; SubString
     * receives them in call order.
     */
    private static class FuncSubStringCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0), m = rexNode.getOperand(1), r = rexNode.getOperand(2);
            if (l == null || m == null || r == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new SubString(scalarEvaluationCompiler.compile(l)
                    , scalarEvaluationCompiler.compile(m)
                    , scalarEvaluationCompiler.compile(r));
        }
    }

    /**
     * The target type comes from the call's own type rather than from an operand, so CAST(x AS T)
     * compiles only x and records T.
     */
    private static class FuncCastCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            DataType dataType = rexNode.getType();
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new Cast(scalarEvaluationCompiler.compile(l), dataType);
        }
    }

    /**
     * Only operand 0 is compiled and passed to ToChar; any further operand of the call is not
     * read.
     */
    private static class FuncToCharCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new ToChar(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * Only operand 0 is compiled and passed to ToDate.
     */
    private static class FuncToDateCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new ToDate(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * Only operand 0 is compiled and passed to ToTime.
     */
    private static class FuncToTimeCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new ToTime(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * FUNC_TO_DATETIME compiles operand 0 only and wraps it in ToDatetime.
     */
    private static class FuncToDateTimeCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new ToDatetime(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * Only operand 0 is compiled and passed to ToDecimal.
     */
    private static class FuncToDecimalCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            RexNode l = rexNode.getOperand(0);
            if (l == null) {
                throw Exceptions.of(ErrorCode.UnsupportedCompilerNull);
            }
            return new ToDecimal(scalarEvaluationCompiler.compile(l));
        }
    }

    /**
     * A UNARY call carries its operator as a literal operand, so this single producer serves every
     * unary operator.
     */
    private static class UnaryCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            // 第一个操作数是运算符字面量，第二个是操作值
            RexLiteral literal = rexNode.getOperand(0).cast(RexLiteral.class);
            RexNode value = rexNode.getOperand(1);
            // The literal's value is cast to String, so a literal of another type throws
            // ClassCastException. The value operand is not checked here, and compile0 rejects it
            // with UnsupportedCompilerNull if it is null.
            return new Unary((String) literal.getValue(), scalarEvaluationCompiler.compile(value));
        }
    }

    /**
     * System functions take no input: the call's operands are ignored and the evaluation is built
     * with no arguments.
     */
    private static class FuncVersionCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            return new Version();
        }
    }

    /**
     * Same as FuncVersionCompile; CurrentUser is created without the Context held by this
     * compiler.
     */
    private static class FuncCurrentUserCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            return new CurrentUser();
        }
    }

    /**
     * Same as FuncVersionCompile; CurrentSchema is created without any operand or the Context.
     */
    private static class FuncCurrentSchemaCompile implements ScalarProduce
    {
        @Override
        public ScalarEvaluation produce(RexCall rexNode, ScalarEvaluationCompiler scalarEvaluationCompiler)
        {
            return new CurrentSchema();
        }
    }
}

/*
 * Each constant pairs a vendor code, read through CoreException.getVendorCode, with one or more
 * message templates; CoreException's constructor calls format to build its message. Codes are
 * grouped by thousands, and within a group they run on from x001 in declaration order with none
 * repeated. format looks for a template with exactly as many "%s" as arguments. Failing that, it
 * pads or overflows the first template, so a wrong argument count still yields a message instead
 * of a formatting exception.
 */
package kd.bos.flydb.common.exception;

import java.util.Arrays;

/**
 * Error codes with their vendor code and message templates. A code thrown with argument lists of
 * different lengths has one template per length; the template whose count of "%s" equals the
 * number of arguments is used. Positions arrive as the parser's position objects and are printed
 * through their toString().
 */
public enum ErrorCode {

    // syntax: 1xxx
    SyntaxError(1001, "Syntax error at %s near '%s'"),
    SyntaxError1(1002, "Syntax error at %s"),
    SyntaxError2(1003, "Syntax error: %s"),
    SyntaxError_SubQueryRequireAlias(1004, "Sub query at %s requires an alias"),

    // names and schemas: 2xxx
    SchemaNotExist(2001, "Schema %s.%s does not exist or access is denied"),
    TableNotExist(2002, "Table %s does not exist"),
    ColumnNotExist(2003, "Column at %s does not exist: %s"),
    ColumnAmbiguous(2004, "Column at %s is ambiguous: %s"),
    TableNameDuplicate(2005, "Duplicate table name or alias: %s"),
    NoSchemaSelected(2006, "No schema selected"),
    FunctionNotExist(2007, "Function %s does not exist"),
    FunctionNotExist1(2008, "Function at %s does not exist: %s"),
    FunctionNotExist2(2009, "Function at %s does not exist: %s for type %s"),
    EntityMissPhysicalTable(2010, "Entity %s has no physical table"),
    UnsupportedTableName(2011, "Unsupported table name: %s"),
    UnsupportedProperty(2012, "Unsupported property %s of type %s"),

    // validation: 3xxx
    SqlValidateError(3001, "Invalid SQL at %s: %s"),
    SqlValidateError2(3002, "A query may join at most %s tables"),
    AggregateFunctionNest(3003, "Aggregate functions may not be nested at %s: %s"),
    ExpressionNotBelongGroup(3004, "Expression at %s is not in GROUP BY: %s"),
    /**
     * Zero arguments select the first template and one argument (the position) the second. Two
     * arguments match neither, so the fallback fills the first template, which has no %s, and both
     * arguments are dropped from the text.
     */
    WhereClauseRequireBoolExpression(3005, "WHERE clause requires a boolean expression",
            "WHERE clause at %s requires a boolean expression"),
    HavingClauseRequireBoolExpression(3006, "HAVING clause at %s requires a boolean expression"),
    JoinCriteriaRequireBoolExpression(3007, "Join condition at %s requires a boolean expression"),
    SelectListRequireScalarSubQuery(3008, "Sub query in the select list at %s must return one column"),
    LimitRequireIntLiteral(3009, "LIMIT at %s requires an integer literal"),
    LimitRequireNumberLiteral(3010, "LIMIT at %s requires a number literal"),
    OffsetRequireIntLiteral(3011, "OFFSET at %s requires an integer literal"),
    OffsetRequireNumberLiteral(3012, "OFFSET at %s requires a number literal"),
    DynamicParamUnknownType(3013, "Type of the parameter at %s cannot be inferred"),
    CastFunctionRequireTypeLiteral(3014, "CAST at %s requires a type name"),
    SetVariableErrorKeyNotExists(3015, "Variable '%s' does not exist"),
    SetVariableErrorKeyNotAllowSet(3016, "Variable '%s' cannot be set on a session"),
    SetVariableErrorValueError(3017, "Invalid variable value '%s'"),
    UnsupportedStructField(3018, "Struct field at %s is not supported in %s"),
    UnsupportedSubQuery(3019, "Sub query is not supported in %s"),
    UnsupportedCommand(3020, "Unsupported command: %s"),
    UnsupportedSqlKind(3021, "Unsupported statement kind: %s"),
    /**
     * One argument gives the first form; a position plus the feature gives the second.
     */
    UnsupportedFeature(3022, "Unsupported feature: %s", "Unsupported feature at %s: %s"),
    UnsupportedKeyword(3023, "Unsupported keyword: %s", "Unsupported keyword at %s: %s"),
    /**
     * Two arguments fill the first form and three the second; a single argument falls back to the
     * first, e.g. "Operator + is not supported in ?".
     */
    UnsupportedOperator(3024, "Operator %s is not supported in %s", "Operator at %s: %s is not supported in %s"),

    // types, functions and operators: 4xxx
    TypeCoercionError(4001, "Type mismatch at %s: %s and %s"),
    ComparisonError(4002, "Cannot compare %s %s %s"),
    CastError(4003, "Cannot cast '%s' to %s"),
    CastError1(4004, "Cannot cast a value of %s to %s"),
    FunctionIncompatibleParam(4005, "Incompatible parameter at %s for %s"),
    /**
     * Two arguments (name, required argument) use the first form; three (position, name, count)
     * use the second.
     */
    FunctionRequireArgument(4006, "Function %s requires argument %s", "Function at %s: %s requires %s argument(s)"),
    OperatorRequireArgument(4007, "Operator at %s: %s requires %s argument(s)"),
    OperatorRequireArgument2(4008, "Operator at %s: %s requires at least %s argument(s)"),
    OperatorRequireDateArgument(4009, "Operator at %s: %s requires a date argument"),
    /**
     * One argument uses the form without a position, two the form with one.
     */
    OperatorRequireNumberArgumentType(4010, "Operator %s requires a number argument",
            "Operator at %s: %s requires a number argument"),
    OperatorRequireStringArgument(4011, "Operator at %s: %s requires a string argument"),
    OperatorRequireReturnType(4012, "Operator at %s: return type of %s cannot be inferred"),
    OperatorIncompatibleOperand(4013, "Operator at %s: %s does not accept an operand of type %s"),
    OperatorNotSupported(4014, "Operator %s not supported: %s %s %s"),
    UnsupportedOperatorOperandType(4015, "Operator at %s: %s does not accept type %s"),
    AggregateFunctionRequireArgument(4016, "Aggregate function %s requires %s argument(s)"),
    AggregateFunctionRequireArgumentType(4017, "Aggregate function %s does not accept this argument type"),
    AggregateFunctionRequireReturnType(4018, "Return type of the aggregate function cannot be inferred"),
    UnsupportedAggregateFunction(4019, "Unsupported aggregate function: %s"),
    LikeOperatorRequireStringType(4020, "LIKE at %s requires a string operand, got %s"),
    LikePatternNull(4021, "LIKE pattern is null"),
    LikePatternRequireStringType(4022, "LIKE pattern requires a string, got %s"),
    NegativeSubstringLength(4023, "SUBSTRING length is negative"),
    SubStringRequireNumberArgument(4024, "SUBSTRING requires number arguments for start and length"),
    SubStringRequireStringArgument(4025, "SUBSTRING requires a string argument"),
    UnexpectedComparisonDateValue(4026, "Cannot compare date values of %s and %s"),
    UnexpectedComparisonNumberValue(4027, "Cannot compare number values of %s and %s"),
    UnknownParamType(4028, "Unsupported parameter type: %s"),

    // planning and execution: 5xxx
    OptimizeError1(5001, "IN list may hold at most %s values, got %s"),
    OnlySupportedAndOperatorEquiJoin(5002, "Only equality joins combined with AND are supported"),
    OrderWithComplexExpression(5003, "ORDER BY supports columns only, not complex expressions"),
    UnsupportedSqlJoinCondition(5004, "Unsupported join condition: %s"),
    UnsupportedSqlJoinCondition1(5005, "Unsupported join condition"),
    UnsupportedPushDown(5006, "Data source %s does not accept push down of %s"),
    UnsupportedCompiler(5007, "Expression cannot be compiled: %s"),
    UnsupportedCompilerNull(5008, "Expression cannot be compiled: null operand"),
    UnsupportedQuery(5009, "Unsupported query result: %s"),
    RequireSlaveDB(5010, "No read-only database available for route %s"),
    QueryTimeout(5011, "Query timed out"),
    OutputResultHasBeenExpired(5012, "Query result has expired"),

    // server: 6xxx
    ServerError_SessionClosed(6001, "Session is closed"),
    ServerError_CompilerCreateFail(6002, "Cannot create the compiler: %s"),
    ServerError_ExecutorRegisterFail(6003, "Cannot register the executor: %s"),
    ServerError_SchemaFactoryCreateFail(6004, "Cannot create the schema factory: %s"),
    ServerError_SessionInfoProviderCreateFail(6005, "Cannot create the session info provider: %s"),

    // internal: 9xxx
    Unexpected(9001, "Unexpected error", "Unexpected error: %s"),
    /**
     * Unexpected given one argument matches its second template and prints the same text, but
     * carries 9001 where this constant carries 9002; Exceptions.Unexpected reports through this
     * one.
     */
    Unexpected1(9002, "Unexpected error: %s"),
    InnerUnexpected_ContextClose(9003, "Internal error: context closed out of order"),
    InnerUnexpected_CursorNotExist(9004, "Internal error: cursor %s does not exist"),
    InnerUnexpected_NamespaceRequireStructType(9005, "Internal error: namespace requires a struct type"),
    InnerUnexpected_NotRootNode(9006, "Internal error: not a root node"),
    InnerUnexpected_PlannerBuildError(9007, "Internal error: planner build failed"),
    InnerUnexpected_RBOErrorRexHasExists(9008, "Internal error: %s already pushed down"),
    InnerUnexpected_TypeConvertError(9009, "Internal error: type conversion failed"),
    InnerUnexpected_TypeConvertError1(9010, "Internal error: row type conversion failed"),
    InnerUnexpected_UnaryNeedLiteral(9011, "Internal error: unary operator needs a literal"),
    InnerUnexpected_UnknownType(9012, "Internal error: unknown type %s");

    /**
     * Public and final; CoreException.getVendorCode reads it directly.
     */
    public final int vendorCode;

    /**
     * Must hold at least one template, since format falls back to templates[0]; every constant
     * here passes one or two.
     */
    private final String[] templates;

    /**
     * The varargs list a constant's templates in preference order, and format tries them first to
     * last.
     */
    ErrorCode(int vendorCode, String... templates) {
        this.vendorCode = vendorCode;
        this.templates = templates;
    }

    /**
     * Fills the template made for this many arguments; with none made for it, the first template
     * is filled and missing arguments print as "?".
     */
    String format(Object... args) {
        // A null array, as from format((Object[]) null), counts as zero arguments.
        int count = args == null ? 0 : args.length;
        for (String template : templates) {
            // The first template whose %s count equals the argument count wins, so a second
            // template with the same count would never be used.
            if (placeholders(template) == count) {
                return String.format(template, args);
            }
        }
        // No exact match, so the first template is used.
        String template = templates[0];
        // Sized to cover both the template's placeholders and the given arguments; String.format
        // ignores arguments beyond the last %s. E.g. SyntaxError with one argument p gives ["p",
        // "?"] and "Syntax error at p near '?'".
        Object[] filled = new Object[Math.max(placeholders(template), count)];
        Arrays.fill(filled, "?");
        // Guards the copy against a null args array, whose count is 0.
        if (count > 0) {
            System.arraycopy(args, 0, filled, 0, count);
        }
        return String.format(template, filled);
    }

    /**
     * Counts "%s" by splitting on it. The limit -1 keeps trailing empty pieces, so "Syntax error:
     * %s" splits into two pieces and counts 1, where the default split would drop the empty tail
     * and count 0. The pattern is a regex, but "%s" holds no metacharacters.
     */
    private static int placeholders(String template) {
        return template.split("%s", -1).length - 1;
    }
}

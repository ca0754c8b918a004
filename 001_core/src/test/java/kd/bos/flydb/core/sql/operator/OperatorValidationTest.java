/*
 * Checks that operator and function calls get the right return type, or are refused with a
 * specific error code, when they are validated as select items. Each test builds nodes with the
 * call, func, num and str helpers and passes them to validate. validate wraps them in a SELECT
 * without FROM and returns the resulting row type, whose field i holds the type of the i-th item.
 * Validation runs inside a Context that validate opens and closes around the validator.
 */
package kd.bos.flydb.core.sql.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlNumericLiteral;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;
import kd.bos.flydb.core.sql.validate.impl.SqlValidatorImpl;
import org.junit.jupiter.api.Test;

/**
 * Operators validated through the validator, on SELECTs without FROM (the row type is the select
 * list's types).
 */
class OperatorValidationTest {

    /**
     * One zero position is shared by every node built here, since no assertion reads positions.
     */
    private static final SqlParserPosition POS = SqlParserPosition.ZERO;

    @Test
    void operatorsChooseTheirReturnType() {
        // The six items become fields 0 to 5 in the order given, and the assertions below index
        // them by that order.
        DataType row = validate(
                // INT + DECIMAL is a DECIMAL
                call(SqlKind.PLUS, num(1), new SqlNumericLiteral(POS, new BigDecimal("2.5"))),
                // a comparison is a BOOLEAN
                call(SqlKind.EQUALS, str("x"), str("y")),
                // MOD(INT, LONG), resolved by name, is the wider LONG
                func("mod", num(7), new SqlNumericLiteral(POS, 2L)),
                // ABS of a string: the string is first coerced to a decimal, then typed
                func("abs", str("-3")),
                // IN and NOT are predicates
                call(SqlKind.NOT, call(SqlKind.IN, num(1), new SqlNodeList(POS, Arrays.asList(num(1), num(2))))),
                // a function without arguments
                func("version"));
        assertEquals(SqlTypeName.DECIMAL, row.getField(0).getType().getTypeName());
        assertEquals(SqlTypeName.BOOLEAN, row.getField(1).getType().getTypeName());
        assertEquals(SqlTypeName.LONG, row.getField(2).getType().getTypeName());
        assertEquals(SqlTypeName.DECIMAL, row.getField(3).getType().getTypeName());
        assertEquals(SqlTypeName.BOOLEAN, row.getField(4).getType().getTypeName());
        assertEquals(SqlTypeName.STRING, row.getField(5).getType().getTypeName());
        // join types built apart from the same row are equal
        assertEquals(DataTypeFactory.instance.buildJoinType(row, row), DataTypeFactory.instance.buildJoinType(row, row));
    }

    @Test
    void wrongOperandsAreRefused() {
        // A DATE literal compared with an INT is refused as a comparison error, whereas the string
        // given to ABS above is coerced.
        SqlLiteral date = new SqlLiteral(POS, LocalDate.of(2020, 1, 31), DataTypeFactory.instance.buildDate());
        CoreException e = assertThrows(CoreException.class,
                () -> validate(call(SqlKind.EQUALS, date, num(1))));
        assertEquals(ErrorCode.ComparisonError, e.getErrorCode());

        // A BOOLEAN operand of PLUS is refused with the error for operators that need number
        // arguments.
        e = assertThrows(CoreException.class,
                () -> validate(call(SqlKind.PLUS, new SqlLiteral(POS, true, DataTypeFactory.instance.buildBoolean()), num(1))));
        assertEquals(ErrorCode.OperatorRequireNumberArgumentType, e.getErrorCode());

        // MOD with a single argument is refused, while the two-argument call in the first test
        // validates.
        e = assertThrows(CoreException.class, () -> validate(func("mod", num(7))));
        assertEquals(ErrorCode.FunctionRequireArgument, e.getErrorCode());

        // a call nested in an operator that reads only its other operand is still validated
        e = assertThrows(CoreException.class,
                () -> validate(call(SqlKind.FUNC_CAST, func("mod", num(7)), str("STRING"))));
        assertEquals(ErrorCode.FunctionRequireArgument, e.getErrorCode());
    }

    /**
     * Each item is wrapped in AS with the alias c0, c1, and so on, so the row type has one named
     * field per item, in order. The SELECT is then validated, and the row type is read from the
     * namespace of the node that validate returns.
     */
    private static DataType validate(SqlNode... items) {
        SqlNodeList selectList = new SqlNodeList(POS);
        for (int i = 0; i < items.length; i++) {
            selectList.add(call(SqlKind.AS, items[i], new SqlIdentifier(POS, Collections.singletonList("c" + i))));
        }
        // Every argument except the select list is null, so the query has no FROM and its row type
        // is just the select list's types.
        SqlSelect select = new SqlSelect(POS, null, selectList, null, null, null, null, null, null, null, null, null);
        SqlValidatorImpl validator = new SqlValidatorImpl(new SqlValidateConfig(), null, null, null);
        // try-with-resources closes the Context after validation, so the Context set for one call
        // does not carry over to the next.
        try (Context ignored = Contexts.set(new Context("s1", "demo", 1L))) {
            // The namespace is looked up by the node that validate returns rather than by the
            // SELECT passed in.
            SqlNode validated = validator.validate(select);
            return validator.getNamespace(validated).getDataType();
        }
    }

    /**
     * The operator is taken from SqlOperators.of for the same kind, so the call's kind and
     * operator always agree.
     */
    private static SqlBasicCall call(SqlKind kind, SqlNode... operands) {
        return new SqlBasicCall(POS, kind, SqlOperators.of(kind), operands);
    }

    /**
     * The name is kept unresolved under UNRESOLVED_FUNCTION, and the validator resolves it; for
     * example "mod" gets MOD's argument checks.
     */
    private static SqlBasicCall func(String name, SqlNode... operands) {
        return new SqlBasicCall(POS, SqlKind.UNRESOLVED_FUNCTION, SqlOperators.unresolvedFunc(name), operands);
    }

    /**
     * An integer literal, which the first test treats as an INT.
     */
    private static SqlNode num(int value) {
        return new SqlNumericLiteral(POS, value);
    }

    /**
     * A string literal built without an explicit type.
     */
    private static SqlNode str(String value) {
        return new SqlLiteral(POS, value);
    }
}

/*
 * Folds a binary arithmetic call into a single literal when both of its operands are numeric
 * literals, and otherwise translates the SQL operands into row expressions.
 * optimizeArithmeticBinaryExpression uses a shared TypeCoercion to pick the wider numeric type of
 * the two literals. It then runs the matching Calc for INT, LONG or DECIMAL and hands the result
 * to the blackboard as a new literal. Any other call has each operand translated by the blackboard
 * in order. The boolean in the returned pair tells the caller which path was taken.
 */
package kd.bos.flydb.core.rel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNumericLiteral;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.TypeCoercion;
import kd.bos.flydb.core.sql.util.Pair;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
final class RelUtil {

    /**
     * One instance is shared by every call and is used only to choose the wider of two numeric
     * literal types.
     */
    private static final TypeCoercion typeCoercion = new TypeCoercion();

    /**
     * Uses plain Java int arithmetic. Results wrap on overflow, and DIVIDE truncates toward zero
     * (7 / 2 = 3, -7 / 2 = -3). MOD keeps the dividend's sign (-7 % 2 = -1), and a zero divisor
     * makes DIVIDE and MOD throw ArithmeticException. Any kind other than the five listed is
     * rejected.
     */
    private static final Calc<Integer> arithmeticBinaryCalcOfInt = (sqlKind, left, right) -> {
        if (sqlKind == SqlKind.PLUS) {
            return left + right;
        }
        if (sqlKind == SqlKind.MINUS) {
            return left - right;
        }
        if (sqlKind == SqlKind.TIMES) {
            return left * right;
        }
        if (sqlKind == SqlKind.DIVIDE) {
            return left / right;
        }
        if (sqlKind == SqlKind.MOD) {
            return left % right;
        }
        throw Exceptions.optimize.unexpected(String.format("Unexpected sql kind of %s here.", sqlKind));
    };
    /**
     * Follows the same rules as the int version but in 64 bits, so 2147483647 + 1 gives 2147483648
     * here rather than wrapping.
     */
    private static final Calc<Long> arithmeticBinaryCalcOfLong = (sqlKind, left, right) -> {
        if (sqlKind == SqlKind.PLUS) {
            return left + right;
        }
        if (sqlKind == SqlKind.MINUS) {
            return left - right;
        }
        if (sqlKind == SqlKind.TIMES) {
            return left * right;
        }
        if (sqlKind == SqlKind.DIVIDE) {
            return left / right;
        }
        if (sqlKind == SqlKind.MOD) {
            return left % right;
        }
        throw Exceptions.optimize.unexpected(String.format("Unexpected sql kind of %s here.", sqlKind));
    };
    /**
     * Division keeps the dividend's scale and truncates toward zero, as the Divide evaluation does
     * (1.0 / 3 = 0.3). MOD takes the remainder, whose sign follows the dividend.
     */
    private static final Calc<BigDecimal> arithmeticBinaryCalcOfDecimal = (sqlKind, left, right) -> {
        if (sqlKind == SqlKind.PLUS) {
            return left.add(right);
        }
        if (sqlKind == SqlKind.MINUS) {
            return left.subtract(right);
        }
        if (sqlKind == SqlKind.TIMES) {
            return left.multiply(right);
        }
        if (sqlKind == SqlKind.DIVIDE) {
            // A zero divisor throws ArithmeticException rather than producing a value.
            return left.divide(right, RoundingMode.DOWN);
        }
        if (sqlKind == SqlKind.MOD) {
            // divideAndRemainder returns {quotient, remainder}, and index 1 is the remainder, e.g.
            // 7.5 MOD 2 = 1.5.
            return left.divideAndRemainder(right)[1];
        }
        throw Exceptions.optimize.unexpected(String.format("Unexpected sql kind of %s here.", sqlKind));
    };

    private RelUtil() {
    }

    /**
     * Returns (true, [one folded literal]) when the call is arithmetic and both operands are
     * numeric literals. Otherwise it returns (false, list) with one translated expression per
     * operand, in operand order. The folded path assumes the call has at least two operands and
     * reads only the first two.
     */
    public static Pair<Boolean, List<RexNode>> optimizeArithmeticBinaryExpression(SqlBasicCall call,
                                                                                  RelTranslator.Blackboard blackboard) {
        List<SqlNode> sqlList = call.getOperandList();
        List<RexNode> rexList = new ArrayList<>(sqlList.size());

        SqlKind kind = call.getKind();
        // Only arithmetic kinds are folded; comparisons, logic and functions over literals fall
        // through to plain translation.
        if (kind.isBelong(SqlKind.ARITHMETICS)) {
            SqlNode left = call.getOperand(0);
            SqlNode right = call.getOperand(1);

            // For 1 + (2 + 3), the right operand of the outer call is a call, not a literal, so
            // the outer call takes the unfolded path here.
            if (left instanceof SqlNumericLiteral && right instanceof SqlNumericLiteral) {
                SqlNumericLiteral leftNumLiteral = left.cast(SqlNumericLiteral.class);
                SqlNumericLiteral rightNumLiteral = right.cast(SqlNumericLiteral.class);
                DataType leftNumDataType = leftNumLiteral.getDataType();
                DataType rightNumDataType = rightNumLiteral.getDataType();
                Number leftValue = (Number) leftNumLiteral.getValue();
                Number rightValue = (Number) rightNumLiteral.getValue();

                // Both values are computed in this wider type. A null result means the two literal
                // types have no common numeric type, which is reported as an optimizer error.
                DataType dataType = typeCoercion.higherPrecision4NumberType(leftNumDataType, rightNumDataType);
                if (dataType == null) {
                    throw Exceptions.optimize.unexpected(String.format("Unexpected dataType{left=%s,right=%s} while inferring to higher numeric type of both sqlNumericLiteral.", leftNumDataType.id(), rightNumDataType.id()));
                }
                switch (dataType.getTypeName()) {
                    case INT: {
                        // Example: 7 MOD 3 with both operands INT gives 1, and the blackboard
                        // turns a new literal 1 at the call's position into the single result
                        // expression.
                        Integer intCalc = arithmeticBinaryCalcOfInt.calc(kind, leftValue.intValue(), rightValue.intValue());
                        rexList.add(blackboard.transExpression(new SqlNumericLiteral(call.getPosition(), intCalc)));
                        break;
                    }
                    case LONG: {
                        // Values are widened with longValue(), so an INT operand mixed with a LONG
                        // one is computed in 64 bits.
                        Long longCalc = arithmeticBinaryCalcOfLong.calc(kind, leftValue.longValue(), rightValue.longValue());
                        rexList.add(blackboard.transExpression(new SqlNumericLiteral(call.getPosition(), longCalc)));
                        break;
                    }
                    case DECIMAL: {
                        // Operands are read from their text, so no digit is lost to a double.
                        BigDecimal decimalCalc = arithmeticBinaryCalcOfDecimal.calc(kind, new BigDecimal(leftValue.toString()), new BigDecimal(rightValue.toString()));
                        rexList.add(blackboard.transExpression(new SqlNumericLiteral(call.getPosition(), decimalCalc)));
                        break;
                    }
                    default:
                        throw Exceptions.optimize.unexpected(String.format("Unexpected dataTypeName=%s.", dataType.getTypeName()));
                }
                // rexList now holds exactly one element, which stands in place of both operands.
                return new Pair<>(true, rexList);
            }
        }
        // On the unfolded path, each operand is translated in its original order, so the list size
        // equals the operand count.
        for (SqlNode node : sqlList) {
            rexList.add(blackboard.transExpression(node));
        }
        return new Pair<>(false, rexList);
    }

    /**
     * Performs one binary operation over a single value type, chosen by SqlKind; each
     * implementation throws for kinds it does not handle.
     */
    static interface Calc<T> {
        public T calc(SqlKind sqlKind, T left, T right);
    }

}

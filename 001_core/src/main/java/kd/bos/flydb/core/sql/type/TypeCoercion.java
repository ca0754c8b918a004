/*
 * Rewrites SQL call trees during validation so that operands end up with compatible types. It does
 * this by wrapping operands in CAST calls, or by stripping a CAST whose inner expression already
 * has the target type. Each public coercion method acts only when the call's kind belongs to its
 * own kind group. It infers operand types through the scope's SqlValidator and picks a target type
 * with a helper. It then passes each operand to coerceOperandType, or to coerceInListOperandType
 * for IN lists, which replaces the node in place and records the new cast's type with the
 * validator. When a helper finds no common type, the call is left as written, while the math,
 * logic, IN and LIKE paths throw for certain type categories.
 */
package kd.bos.flydb.core.sql.type;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.schema.cosmic.CosmicDataTypeEnum;
import kd.bos.flydb.core.schema.cosmic.CosmicMappingDataType;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Has no fields, so every method works only on the scope and call it is given, and one instance
 * can serve any number of calls.
 */
public class TypeCoercion {

    /**
     * The target type is taken from operands 0 and 1 only, yet the loop coerces every operand to
     * it. When no common type exists, for example INT against DATE, the call is left unchanged.
     */
    public void arithmeticCoercion(SqlValidatorScope scope, SqlCall call) {
        if (call.getKind().isBelong(SqlKind.ARITHMETICS)) {
            SqlValidator sqlValidator = scope.getSqlValidator();
            DataTypeFactory dataTypeFactory = sqlValidator.getTypeFactory();
            SqlNode leftNode = call.getOperand(0);
            SqlNode rightNode = call.getOperand(1);
            DataType leftType = sqlValidator.inferDataType(leftNode, scope);
            DataType rightType = sqlValidator.inferDataType(rightNode, scope);

            // Example: '5' + 3 gives STRING against NUMBER, so the number type is the target and
            // only the string operand gets a CAST.
            DataType targetType = commonTypeForArithmetic(leftType, rightType, dataTypeFactory);
            if (targetType != null) {
                for (int i = 0; i < call.getOperandList().size(); i++) {
                    coerceOperandType(scope, call, i, targetType);
                }
            }
        }
    }

    /**
     * Two independent checks follow, one for plain basic types and one for Cosmic base-data
     * mapping types; a left type that fits neither leaves the comparison untouched.
     */
    public void binaryComparisionCoercion(SqlValidatorScope scope, SqlCall call) {
        if (call.getKind().isBelong(SqlKind.COMPARISON_KINDS)) {
            SqlValidator sqlValidator = scope.getSqlValidator();
            DataTypeFactory dataTypeFactory = sqlValidator.getTypeFactory();
            SqlNode leftNode = call.getOperand(0);
            SqlNode rightNode = call.getOperand(1);
            DataType leftType = sqlValidator.inferDataType(leftNode, scope);
            DataType rightType = sqlValidator.inferDataType(rightNode, scope);
            // Both conditions together hold only when the runtime class of leftType is exactly
            // BasicDataType, so subclasses of it skip this branch.
            if (leftType != null && leftType.getClass().isAssignableFrom(BasicDataType.class) && leftType instanceof BasicDataType) {
                DataType targetType = commonTypeForBinaryComparison(leftType, rightType, dataTypeFactory);
                if (targetType != null) {
                    for (int i = 0; i < call.getOperandList().size(); i++) {
                        coerceOperandType(scope, call, i, targetType);
                    }
                }
            }
            // The instanceof test short-circuits first, so valueOf runs only on mapping types;
            // Enum.valueOf throws IllegalArgumentException if their id is not an enum constant
            // name.
            if (leftType instanceof CosmicMappingDataType &&
                    (CosmicDataTypeEnum.BASE_DATA == CosmicDataTypeEnum.valueOf(leftType.id()) ||
                            CosmicDataTypeEnum.MULTIPLE_BASE_DATA == CosmicDataTypeEnum.valueOf(leftType.id()))) {
                DataType targetType = commonTypeForBinaryComparison(leftType, rightType, dataTypeFactory);
                // commonTypeForBinaryComparison returns the left type itself for matching names,
                // which here would be the mapping type. Rebuilding by type name through the shared
                // factory makes the cast target a plain type of the same SqlTypeName.
                targetType = targetType == null ? null : DataTypeFactory.instance.buildByName(targetType.getTypeName().name());
                if (targetType != null) {
                    for (int i = 0; i < call.getOperandList().size(); i++) {
                        coerceOperandType(scope, call, i, targetType);
                    }
                }
            }
        }
    }

    /**
     * Returns the type both operands should be cast to, or null when arithmetic coercion does not
     * apply. Only a STRING and NUMBER pair is reconciled, and the number side wins. Two different
     * number types, such as INT and DECIMAL, give null rather than a wider type.
     */
    public DataType commonTypeForArithmetic(DataType type1, DataType type2, DataTypeFactory dataTypeFactory) {
        if (type1 == null || type2 == null) {
            return null;
        }
        if (type1.getTypeName() == type2.getTypeName()) {
            return type1;
        } else if (type1.getCategory() == SqlTypeCategory.STRING && type2.getCategory() == SqlTypeCategory.NUMBER) {
            return type2;
        } else if (type2.getCategory() == SqlTypeCategory.STRING && type1.getCategory() == SqlTypeCategory.NUMBER) {
            return type1;
        } else {
            return null;
        }
    }

    /**
     * Picks the wider of two number types, or null if either is not in the NUMBER category.
     * DECIMAL beats everything, with type1 winning when both are DECIMAL. LONG beats INT, but LONG
     * yields to any other non-DECIMAL number name. INT yields to any other name. A pair with
     * neither INT, LONG nor DECIMAL gives null.
     */
    public DataType higherPrecision4NumberType(DataType type1, DataType type2) {
        if (type1.getCategory() == SqlTypeCategory.NUMBER && type2.getCategory() == SqlTypeCategory.NUMBER) {
            if(type1.getTypeName() != SqlTypeName.DECIMAL && type2.getTypeName() != SqlTypeName.DECIMAL){
                if(type1.getTypeName() == SqlTypeName.LONG){
                    if(type2.getTypeName() == SqlTypeName.INT){
                        return type1;
                    }
                    return type2;
                }else if(type2.getTypeName() == SqlTypeName.LONG){
                    if(type1.getTypeName() == SqlTypeName.INT){
                        return type2;
                    }
                    return type1;
                }else if(type1.getTypeName() == SqlTypeName.INT || type2.getTypeName() == SqlTypeName.INT){
                    // Example: INT with INT reaches this branch and returns type2, which has the
                    // same name, so no cast is needed.
                    return type1.getTypeName() == SqlTypeName.INT ? type2 : type1;
                }else{
                    return null;
                }
            }else if (type1.getTypeName() == SqlTypeName.DECIMAL){
                return type1;
            }else{
                return type2;
            }
        }else{
            return null;
        }
    }

    /**
     * The left operand's type is the target when a pair is accepted, except for number against
     * number, where the wider of the two is the target, so 2.5 is not cut to an integer. DATE
     * compared with STRING casts the string to the date. A number or date on the right of a
     * string is cast to the string.
     */
    public DataType commonTypeForBinaryComparison(DataType left, DataType right, DataTypeFactory dataTypeFactory) {
        if (left == null || right == null) {
            return null;
        }
        if (left.getTypeName() == right.getTypeName()) {
            return left;
        } else if (left.getCategory() == SqlTypeCategory.DATE && right.getCategory() == SqlTypeCategory.STRING) {
            return left;
        } else if (left.getCategory() == SqlTypeCategory.STRING && (right.getCategory() == SqlTypeCategory.NUMBER ||
                right.getCategory() == SqlTypeCategory.DATE)) {
            return left;
        } else if (left.getCategory() == SqlTypeCategory.NUMBER && right.getCategory() == SqlTypeCategory.STRING) {
            return left;
        } else if (left.getCategory() == SqlTypeCategory.NUMBER && right.getCategory() == SqlTypeCategory.NUMBER) {
            // Example: INT compared with DECIMAL yields DECIMAL, so the INT side is cast and a
            // value such as 2.5 keeps its fraction.
            return higherPrecision4NumberType(left, right);
        } else {
            // Pairs such as DATE against NUMBER end here; the null makes callers skip coercion
            // entirely.
            return null;
        }
    }

    /**
     * Replaces operand index of call with a version typed as targetType and returns true only when
     * the tree was changed. Dynamic parameters and operands already of the target type name are
     * left in place.
     */
    private boolean coerceOperandType(SqlValidatorScope scope, SqlCall call, int index, DataType targetType) {
        SqlNode operand = call.getOperand(index);
        SqlValidator sqlValidator = scope.getSqlValidator();

        if (operand instanceof SqlDynamicParam) {
            return false;
        }

        DataType fromType = scope.getSqlValidator().inferDataType(operand, scope);
        if (fromType.getTypeName() == targetType.getTypeName()) {
            return false;
        } else {
            // An operand that is already a CAST is unwrapped instead of nested. If its inner
            // expression already has the target type, the outer cast is simply dropped; otherwise
            // the inner expression is re-cast directly.
            if (operand.getKind() == SqlKind.FUNC_CAST) {
                SqlNode expression = operand.cast(SqlCall.class).getOperand(0);
                DataType expressionType = sqlValidator.inferDataType(expression, scope);
                if(expressionType.getTypeName() == targetType.getTypeName()){
                    call.setOperand(index, expression);
                    return true;
                }
                operand = expression;
            }
            DataTypeFactory dataTypeFactory = sqlValidator.getTypeFactory();
            // The second CAST operand is a string literal holding the target type's id, built with
            // the factory's string type.
            SqlLiteral typeName = new SqlLiteral(operand.getPosition(), targetType.id(), dataTypeFactory.buildString());
            SqlBasicCall cast = new SqlBasicCall(operand.getPosition(), SqlKind.FUNC_CAST, SqlOperators.of(SqlKind.FUNC_CAST), operand, typeName);
            call.setOperand(index, cast);
            // Recording the cast's type lets later inferDataType calls on this node return
            // targetType without working it out again.
            scope.getSqlValidator().setValidateNodeType(cast, targetType);
            return true;
        }
    }

    /**
     * Coerces at most the first two operands; any operand after index 1 keeps its type. The call
     * is expected to have at least one operand, since index 0 is read unconditionally.
     */
    public void mathFunctionCoercion(SqlValidatorScope scope, SqlCall call) {
        if (call.getKind().isBelong(SqlKind.MATH_FUNCTIONS)) {
            List<SqlNode> operandList = call.getOperandList();
            SqlValidator sqlValidator = scope.getSqlValidator();
            int size = operandList.size();
            SqlNode sqlNode = operandList.get(0);
            mathFunctionTypeCoercion(scope, call, sqlValidator, sqlNode, 0);
            if (size >= 2) {
                sqlNode = operandList.get(1);
                mathFunctionTypeCoercion(scope, call, sqlValidator, sqlNode, 1);
            }
        }
    }

    private void mathFunctionTypeCoercion(SqlValidatorScope scope, SqlCall call, SqlValidator sqlValidator, SqlNode sqlNode, int index) {
        DataType dataType = sqlValidator.inferDataType(sqlNode, scope);
        // The widest decimal is the target only for string arguments; number arguments keep their
        // own type.
        DataType target = DataTypeFactory.instance.getMaxPrecisionDecimal();
        DataType targetType = targetTypeForMathFunction(dataType, target);
        if (targetType != null) {
            coerceOperandType(scope, call, index, targetType);
        } else {
            // Any argument whose type is neither number nor string, or cannot be inferred, rejects
            // the whole call, and the error carries the call's kind name.
            throw Exceptions.of(ErrorCode.FunctionIncompatibleParam, call.getPosition(), call.getKind().name());
        }
    }

    /**
     * Example mappings: a STRING becomes the max-precision decimal, an INT stays INT (so no cast
     * follows), and a DATE or null type gives null.
     */
    private DataType targetTypeForMathFunction(DataType dataType, DataType target) {
        if (dataType == null) {
            return null;
        }
        if (dataType.getTypeName() == target.getTypeName()) {
            return dataType;
        } else if (dataType.getCategory() == SqlTypeCategory.STRING) {
            return target;
        } else if (dataType.getCategory() == SqlTypeCategory.NUMBER) {
            return dataType;
        }
        return null;
    }

    /**
     * Every operand with a known type is cast to boolean unless it already has the boolean type
     * name. A DATE operand aborts with an error before its cast, but operands earlier in the list
     * may already have been rewritten by then.
     */
    public void logicCoercion(SqlValidatorScope scope, SqlCall call) {
        if (call.getKind().isBelong(SqlKind.LOGIC_OP_KINDS)) {
            List<SqlNode> operandList = call.getOperandList();
            // The cast to SqlBasicCall requires this call to be that class. Operands are read from
            // basicCall, while the loop bound comes from the same call's operand list.
            SqlBasicCall basicCall = call.cast(SqlBasicCall.class);
            SqlValidator sqlValidator = scope.getSqlValidator();
            DataType targetType = sqlValidator.getTypeFactory().buildBoolean();
            for (int i = 0; i < operandList.size(); i++) {
                SqlNode sqlNode = basicCall.getOperand(i);
                DataType dataType = sqlValidator.inferDataType(sqlNode, scope);
                if(dataType != null && dataType.getCategory() == SqlTypeCategory.DATE){
                    throw Exceptions.of(ErrorCode.OperatorIncompatibleOperand, call.getPosition(), call.getKind().name(), dataType.id());
                }
                if (dataType != null) {
                    coerceOperandType(scope, call, i, targetType);
                }
            }
        }
    }

    /**
     * The left operand's type is the target for every list item, or a number item's own type when
     * it is the wider number. A right side that is not a literal list, such as a subquery, is left
     * alone.
     */
    public void inListCoercion(SqlValidatorScope scope, SqlCall call) {
        if (call.getKind().isBelong(SqlKind.IN_KINDS)) {
            SqlValidator sqlValidator = scope.getSqlValidator();
            SqlNode leftNode = call.getOperand(0);
            SqlNode rightNode = call.getOperand(1);
            DataType targetType = sqlValidator.inferDataType(leftNode, scope);
            // Only the list items are coerced; the left operand keeps its type even when an item's
            // wider number type is chosen. Example: INT IN (1.5) leaves the left as INT and 1.5 as
            // DECIMAL.
            if (targetType != null && rightNode instanceof SqlNodeList) {
                SqlNodeList nodeList = rightNode.cast(SqlNodeList.class);
                for (int i = 0; i < nodeList.size(); i++) {
                    SqlNode sqlNode = nodeList.get(i);
                    DataType dataType = sqlValidator.inferDataType(sqlNode, scope);
                    if (dataType != null) {
                        // Numbers are never silently turned into dates inside IN, so the first
                        // such item throws and later items are not processed.
                        if (targetType.getCategory() == SqlTypeCategory.DATE && dataType.getCategory() == SqlTypeCategory.NUMBER) {
                            throw Exceptions.of(ErrorCode.TypeCoercionError, sqlNode.getPosition(), dataType.id(), targetType.id());
                        }
                        // A number item keeps its type when wider than the left's, so 1.5 is not cut
                        // to an integer.
                        coerceInListOperandType(scope, nodeList, i, targetType.getCategory() == SqlTypeCategory.NUMBER && dataType.getCategory() == SqlTypeCategory.NUMBER ? higherPrecision4NumberType(targetType, dataType) : targetType);
                    }
                }
            }
        }
    }

    /**
     * Same unwrap-or-cast steps as coerceOperandType, but the replacement is written into the
     * SqlNodeList slot instead of a call operand.
     */
    private boolean coerceInListOperandType(SqlValidatorScope scope, SqlNodeList nodeList, int index, DataType targetType) {
        SqlNode operand = nodeList.get(index);
        SqlValidator sqlValidator = scope.getSqlValidator();
        if (operand instanceof SqlDynamicParam) {
            return false;
        }
        DataType fromType = scope.getSqlValidator().inferDataType(operand, scope);
        if (fromType.getTypeName() == targetType.getTypeName()) {
            return false;
        } else {
            if (operand.getKind() == SqlKind.FUNC_CAST) {
                SqlNode expression = operand.cast(SqlCall.class).getOperand(0);
                DataType expressionType = sqlValidator.inferDataType(expression, scope);
                if(expressionType.getTypeName() == targetType.getTypeName()){
                    nodeList.set(index, expression);
                    return true;
                }
                operand = expression;
            }
            DataTypeFactory dataTypeFactory = sqlValidator.getTypeFactory();
            SqlLiteral typeName = new SqlLiteral(operand.getPosition(), targetType.id(), dataTypeFactory.buildString());
            SqlBasicCall cast = new SqlBasicCall(operand.getPosition(), SqlKind.FUNC_CAST, SqlOperators.of(SqlKind.FUNC_CAST), operand, typeName);
            nodeList.set(index, cast);
            scope.getSqlValidator().setValidateNodeType(cast, targetType);
            return true;
        }
    }

    /**
     * The left side must already be a string. Only the pattern, operand 1, is coerced, and it is
     * cast to the left's exact type. Example: name LIKE 12 becomes name LIKE CAST(12 …) typed as
     * the left string type.
     */
    public void likeCoercion(SqlValidatorScope scope, SqlBasicCall call) {
        if (call.getKind().isBelong(SqlKind.LIKE_KINDS)) {
            SqlValidator sqlValidator = scope.getSqlValidator();
            List<SqlNode> operandList = call.getOperandList();
            SqlNode leftNode = operandList.get(0);
            DataType leftDataType = sqlValidator.inferDataType(leftNode, scope);
            if(leftDataType.getCategory() != SqlTypeCategory.STRING){
                throw Exceptions.of(ErrorCode.LikeOperatorRequireStringType, call.getPosition(), leftDataType.id());
            }
            SqlNode rightNode = operandList.get(1);
            DataType dataType = sqlValidator.inferDataType(rightNode, scope);
            if(dataType != null){
                coerceOperandType(scope, call, 1, leftDataType);
            }
        }
    }

    /**
     * SUBSTR converts only its first operand to the factory string type and leaves the remaining
     * operands as they are. Every other string function converts each operand with a known type to
     * the string type.
     */
    public void stringFuncCoercion(SqlValidatorScope scope, SqlBasicCall call){
        if (call.getKind().isBelong(SqlKind.STRING_FUNC_KINDS)) {
            List<SqlNode> operandList = call.getOperandList();
            SqlValidator sqlValidator = scope.getSqlValidator();
            if(call.getKind() == SqlKind.FUNC_SUBSTR){
                SqlNode sqlNode = operandList.get(0);
                DataType dataType = sqlValidator.inferDataType(sqlNode, scope);
                if(dataType != null){
                    coerceOperandType(scope, call, 0, sqlValidator.getTypeFactory().buildString());
                }
            }else {
                for(int i=0;i<operandList.size();i++) {
                    SqlNode sqlNode = operandList.get(i);
                    DataType dataType = sqlValidator.inferDataType(sqlNode, scope);
                    if (dataType != null) {
                        coerceOperandType(scope, call, i, sqlValidator.getTypeFactory().buildString());
                    }
                }
            }
        }
    }
}

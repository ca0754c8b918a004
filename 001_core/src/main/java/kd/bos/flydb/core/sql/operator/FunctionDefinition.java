/*
 * Keeps a fixed registry, filled once in the static block when the class loads, that maps
 * upper-case SQL function names to shared operator objects. Logical, numeric and trigonometric
 * names get SqlMathFunctionOperator, and aggregates get SqlAggregateFunctionOperator. Conversions
 * get SqlToTypeFunctionOperator, string functions get SqlStringFunctionOperator, CAST gets
 * SqlCastOperator and the remaining names get SqlExtFunctionOperator. Callers resolve a parsed
 * function name through lookup, and getMap exposes the same map instance.
 */
package kd.bos.flydb.core.sql.operator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlKind;

public class FunctionDefinition {

  /**
   * Keys are stored only in upper case, which is what makes lookup case-insensitive. Each name
   * maps to one operator instance, and every lookup of that name returns it.
   */
  private static final Map<String, SqlOperator> map = new HashMap<>();

  static {
    //逻辑运算符
    map.put("AND", new SqlMathFunctionOperator("AND", SqlKind.FUNC_AND));

    map.put("OR", new SqlMathFunctionOperator("OR", SqlKind.FUNC_OR));

    map.put("XOR", new SqlMathFunctionOperator("XOR", SqlKind.FUNC_XOR));

    //数值函数
    map.put("ABS", new SqlMathFunctionOperator("ABS", SqlKind.FUNC_ABS));

    map.put("MOD", new SqlMathFunctionOperator("MOD", SqlKind.FUNC_MOD));

    map.put("CBRT", new SqlMathFunctionOperator("CBRT", SqlKind.FUNC_CBRT));

    map.put("CEIL", new SqlMathFunctionOperator("CEIL", SqlKind.FUNC_CEIL));

    map.put("FLOOR", new SqlMathFunctionOperator("FLOOR", SqlKind.FUNC_FLOOR));

    //数值三角函数
    map.put("ACOS", new SqlMathFunctionOperator("ACOS", SqlKind.FUNC_ACOS));

    map.put("ASIN", new SqlMathFunctionOperator("ASIN", SqlKind.FUNC_ASIN));

    map.put("ATAN", new SqlMathFunctionOperator("ATAN", SqlKind.FUNC_ATAN));

    map.put("COS", new SqlMathFunctionOperator("COS", SqlKind.FUNC_COS));

    map.put("COT", new SqlMathFunctionOperator("COT", SqlKind.FUNC_COT));

    map.put("SIN", new SqlMathFunctionOperator("SIN", SqlKind.FUNC_SIN));

    map.put("TAN", new SqlMathFunctionOperator("TAN", SqlKind.FUNC_TAN));

    //聚合函数
    map.put("SUM", new SqlAggregateFunctionOperator("SUM", SqlKind.FUNC_SUM));

    map.put("COUNT", new SqlAggregateFunctionOperator("COUNT", SqlKind.FUNC_COUNT));

    map.put("MAX", new SqlAggregateFunctionOperator("MAX", SqlKind.FUNC_MAX));

    map.put("MIN", new SqlAggregateFunctionOperator("MIN", SqlKind.FUNC_MIN));

    map.put("AVG", new SqlAggregateFunctionOperator("AVG", SqlKind.FUNC_AVG));

    //类型转换函数的逻辑
    map.put("TO_CHAR", new SqlToTypeFunctionOperator("TO_CHAR", SqlKind.FUNC_TO_CHAR));

    map.put("TO_DATE", new SqlToTypeFunctionOperator("TO_DATE", SqlKind.FUNC_TO_DATE));

    map.put("TO_TIME", new SqlToTypeFunctionOperator("TO_TIME", SqlKind.FUNC_TO_TIME));

    map.put("TO_DATETIME", new SqlToTypeFunctionOperator("TO_DATETIME", SqlKind.FUNC_TO_DATETIME));

    map.put("TO_DECIMAL", new SqlToTypeFunctionOperator("TO_DECIMAL", SqlKind.FUNC_TO_DECIMAL));

    // 字符串函数
    map.put("CONCAT", new SqlStringFunctionOperator("CONCAT", SqlKind.FUNC_CONCAT));

    map.put("LENGTH", new SqlStringFunctionOperator("LENGTH", SqlKind.FUNC_LENGTH));

    map.put("LOWER", new SqlStringFunctionOperator("LOWER", SqlKind.FUNC_LOWER));

    map.put("UPPER", new SqlStringFunctionOperator("UPPER", SqlKind.FUNC_UPPER));

    map.put("SUBSTR", new SqlStringFunctionOperator("SUBSTR", SqlKind.FUNC_SUBSTR));

    //CAST函数
    map.put("CAST", new SqlCastOperator());

    map.put("VERSION", new SqlExtFunctionOperator("VERSION", SqlKind.FUNC_VERSION));

    map.put("CURRENT_USER", new SqlExtFunctionOperator("CURRENT_USER", SqlKind.FUNC_CURRENT_USER));

    map.put("CURRENT_SCHEMA", new SqlExtFunctionOperator("CURRENT_SCHEMA", SqlKind.FUNC_CURRENT_SCHEMA));
  }

  /**
   * Upper-cases the name and returns the registered operator, so lookup("sum") and lookup("Sum")
   * both yield the SUM aggregate. An unregistered name raises FunctionNotExist carrying the
   * upper-cased name, and a null name fails at toUpperCase before the map is read.
   */
  public static SqlOperator lookup(String name) {
    name = name.toUpperCase();
    SqlOperator operator = map.get(name);
    if (operator == null) {
      throw Exceptions.of(ErrorCode.FunctionNotExist, name);
    }
    return operator;
  }

  /**
   * Returns the registry itself rather than a copy, so any put or remove by a caller changes what
   * later lookups find.
   */
  public static Map<String, SqlOperator> getMap() {
    return map;
  }

}

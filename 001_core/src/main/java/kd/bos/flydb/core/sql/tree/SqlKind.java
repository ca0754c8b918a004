/*
 * Enumerates every kind of syntax tree node and operator, each with a display name. Grouped arrays
 * of kinds let callers test membership through isBelong. The concat helper merges single kinds and
 * arrays into one combined category, as FUNCTIONS does. Names default to the constant name unless
 * a symbol or keyword text is given.
 */
package kd.bos.flydb.core.sql.tree;

import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.Set;

/**
 * sql 节点表达算子类型
 */
public enum SqlKind {

    /**
     * Kinds declared with empty parentheses take their own constant name, so SELECT's name is
     * "SELECT", while ASCENDING is given "ASC".
     */
    OTHER(), SELECT(),

    ORDER_BY(),

    IDENTIFIER(), LITERAL(), DYNAMIC_PARAM(),

    /**
     * UNARY and MINUS share the name "-", so the name alone does not tell them apart.
     */
    UNARY("-"),

    SHOW_DATABASES("SHOW DATABASES"),

    SHOW_SESSIONS("SHOW SESSIONS"),

    SHOW_COLUMNS("SHOW COLUMNS"),

    SHOW_TABLES("SHOW TABLES"),

    SHOW_SCHEMAS("SHOW SCHEMAS"),

    USE(),

    SHOW_VARIABLES("SHOW VARIABLES"),

    SET_SESSION_VARIABLE("SET SESSION VARIABLE"),

    EXPECT(),

    CASE(),

    AS(),

    UNRESOLVED_FUNCTION(),

    JOIN(),

    ASCENDING("ASC"),

    DESCENDING("DESC"),

    /*
    算术运算符
     */
    PLUS("+"),
    MINUS("-"),
    TIMES("*"),
    MOD("%"),
    DIVIDE("/"),

    /*
    逻辑运算符
     */
    AND(),
    OR(),
    NOT(),

    /*
    比较运算符
     */
    EQUALS("="),
    NOT_EQUALS("<>"),
    LESS_THAN("<"),
    LESS_THAN_OR_EQUALS("<="),
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUALS(">="),
    IS_NULL("IS NULL"),
    IS_NOT_NULL("IS NOT NULL"),
    IN(),
    NOT_IN("NOT IN"),
    LIKE(),
    NOT_LIKE("NOT LIKE"),

    /*
    数学函数
     */
    FUNC_AND("AND"),
    FUNC_OR("OR"),
    FUNC_XOR("XOR"),
    FUNC_ABS("ABS"),
    FUNC_MOD("MOD"),
    FUNC_CBRT("CBRT"),
    FUNC_CEIL("CEIL"),
    FUNC_FLOOR("FLOOR"),
    FUNC_ACOS("ACOS"),
    FUNC_ASIN("ASIN"),
    FUNC_ATAN("ATAN"),
    FUNC_COS("COS"),
    FUNC_COT("COT"),
    FUNC_SIN("SIN"),
    FUNC_TAN("TAN"),
    /*
    字符串函数
     */
    FUNC_CONCAT("CONCAT"),
    FUNC_LENGTH("LENGTH"),
    FUNC_LOWER("LOWER"),
    FUNC_UPPER("UPPER"),
    FUNC_SUBSTR("SUBSTR"),

    /**
     * None of the category arrays below lists these three kinds, so isBelong(FUNCTIONS) returns
     * false for them.
     */
    FUNC_VERSION("VERSION"),
    FUNC_CURRENT_USER("CURRENT_USER"),
    FUNC_CURRENT_SCHEMA("CURRENT_SCHEMA"),

    /*
    聚合函数
     */
    FUNC_SUM("SUM"),
    FUNC_MAX("MAX"),
    FUNC_MIN("MIN"),
    FUNC_AVG("AVG"),
    FUNC_COUNT("COUNT"),

    /*
    转换函数
     */
    FUNC_CAST("CAST"),

    FUNC_TO_CHAR("TO_CHAR"),

    FUNC_TO_DATE("TO_DATE"),

    FUNC_TO_TIME("TO_TIME"),

    FUNC_TO_DATETIME("TO_DATETIME"),

    FUNC_TO_DECIMAL("TO_DECIMAL"),
    /*
    内置参数
     */
    INPUT_REF(),


    ;

    /**
     * Names are not unique: besides "-", AND and FUNC_AND both give "AND", and OR and FUNC_OR both
     * give "OR". Code that maps a name back to a kind cannot rely on it.
     */
    private final String name;

    SqlKind(String name) {

        this.name = name;
    }

    SqlKind() {
        this.name = this.name();
    }

    public String getName() {
        return name;
    }

    /**
     * A linear scan by identity. An empty array gives false, and a null array throws a
     * NullPointerException.
     */
    public boolean isBelong(SqlKind[] category) {
        for (SqlKind sqlKind : category) {
            if (this == sqlKind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any mix of single kinds and kind arrays, for example concat(LIKE_KINDS, IS_NULL)
     * gives LIKE, NOT_LIKE and IS_NULL.
     */
    public static SqlKind[] concat(Object... kinds) {
        // A set drops duplicates when arrays overlap, but it also loses the order of the inputs.
        Set<SqlKind> sqlKindSet = new HashSet<>(32);
        for (Object o : kinds) {
            if (o instanceof SqlKind) {
                sqlKindSet.add((SqlKind) o);
            } else if (o instanceof SqlKind[]) {
                SqlKind[] array = (SqlKind[]) o;
                sqlKindSet.addAll(Lists.newArrayList(array));
            } else {
                // Anything that is not a kind or a kind array is rejected, and that includes null.
                throw new UnsupportedOperationException();
            }
        }
        // The order of the resulting array follows the hash set and does not follow the argument
        // order.
        return sqlKindSet.toArray(new SqlKind[0]);
    }

    /**
     * IS NULL, IN and LIKE comparisons are kept out of this group and have their own arrays below.
     */
    public final static SqlKind[] COMPARISON_KINDS = new SqlKind[]{
            EQUALS, NOT_EQUALS, LESS_THAN, LESS_THAN_OR_EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUALS
    };

    public final static SqlKind[] IN_KINDS = new SqlKind[]{
            IN, NOT_IN
    };

    public final static SqlKind[] TOP_LEVEL = new SqlKind[]{
            SELECT, ORDER_BY
    };

    public final static SqlKind[] TOP_LEVEL_NONE_REGISTER = new SqlKind[]{
            USE,
            SHOW_VARIABLES,
            SET_SESSION_VARIABLE,
    };

    public final static SqlKind[] QUERY = new SqlKind[]{
            SELECT,
            ORDER_BY,
    };

    public final static SqlKind[] AGGREGATE_FUNCTIONS = new SqlKind[]{
            FUNC_SUM,
            FUNC_MAX,
            FUNC_MIN,
            FUNC_AVG,
            FUNC_COUNT,
    };

    public final static SqlKind[] ARITHMETICS = new SqlKind[]{
            PLUS,
            MINUS,
            TIMES,
            MOD,
            DIVIDE,
    };

    public final static SqlKind[] MATH_FUNCTIONS = new SqlKind[]{
            FUNC_AND,
            FUNC_OR,
            FUNC_XOR,
            FUNC_ABS,
            FUNC_MOD,
            FUNC_CBRT,
            FUNC_CEIL,
            FUNC_FLOOR,
            FUNC_ACOS,
            FUNC_ASIN,
            FUNC_ATAN,
            FUNC_COS,
            FUNC_COT,
            FUNC_SIN,
            FUNC_TAN
    };

    public final static SqlKind[] LOGIC_OP_KINDS = new SqlKind[]{
            AND,
            OR,
            NOT
    };

    public final static SqlKind[] LIKE_KINDS = new SqlKind[]{
            LIKE,
            NOT_LIKE
    };

    public final static SqlKind[] IS_NULL_KINDS = new SqlKind[]{
            IS_NULL,
            IS_NOT_NULL
    };

    public final static SqlKind[] TO_TYPE_CAST_KINDS = new SqlKind[]{
            FUNC_TO_CHAR,
            FUNC_TO_DATE,
            FUNC_TO_DATETIME,
            FUNC_TO_DECIMAL,
            FUNC_TO_TIME,
    };

    public final static SqlKind[] STRING_FUNC_KINDS = new SqlKind[]{
            FUNC_CONCAT,
            FUNC_LENGTH,
            FUNC_LOWER,
            FUNC_UPPER,
            FUNC_SUBSTR,
    };

    /**
     * This must stay below the arrays it merges. Static fields initialize in order, so an array
     * that is still null would hit the UnsupportedOperationException in concat during class
     * initialization.
     */
    public final static SqlKind[] FUNCTIONS = SqlKind.concat(
            STRING_FUNC_KINDS,
            TO_TYPE_CAST_KINDS,
            MATH_FUNCTIONS,
            AGGREGATE_FUNCTIONS,
            FUNC_CAST);

    public final static SqlKind[] SORT_ITEM_ENDING = new SqlKind[]{
            ASCENDING, DESCENDING
    };

    public final static SqlKind[] SHOW = new SqlKind[]{
            SHOW_DATABASES,
            SHOW_SESSIONS,
            SHOW_COLUMNS,
            SHOW_TABLES,
            SHOW_SCHEMAS
    };

}

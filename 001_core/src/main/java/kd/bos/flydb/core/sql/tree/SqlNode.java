package kd.bos.flydb.core.sql.tree;

import java.util.function.UnaryOperator;

import kd.bos.flydb.core.sql.dialect.KSQLDialect;
import kd.bos.flydb.core.sql.unparse.SqlDialect;
import kd.bos.flydb.core.sql.unparse.SqlPrettyWriter;
import kd.bos.flydb.core.sql.unparse.SqlString;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.unparse.SqlWriterConfig;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * sql 语法树节点
 */
public interface SqlNode {

    /**
     * 获取节点类型
     *
     * @return SqlKind
     */
    SqlKind getKind();

    /**
     * 获取解析位置
     *
     * @return SqlParserPosition
     */
    SqlParserPosition getPosition();

    /**
     * 接收一个访问者，如果需要接收当前节点对应类型访问者的accept<p>
     * 请重写该方法
     *
     * @param visitor astVisitor
     * @return T 返回泛型
     */
    <T> T accept(ASTVisitor<T> visitor);

    /**
     * 验证当前节点与子树的合法性
     *
     * @param validator Sql验证
     * @param scope     验证范围
     */
    void validate(SqlValidator validator, SqlValidatorScope scope);

    /**
     * 判断当前节点的类型是否在所属类型数组中
     *
     * @param category 类型数组
     * @return boolean
     */
    default boolean isBelong(SqlKind[] category) {
        // Works for any node that reports a kind; a null category fails inside the loop.
        return this.getKind().isBelong(category);
    }

    /**
     * 判断是否与其他节点表达式一致，默认只在为同一对象时相同
     *
     * @param other 其他节点
     * @return boolean
     */
    default boolean equalsOnExpression(SqlNode other) {
        // Identity by default; nodes such as SqlLiteral override this to compare by value.
        return this == other;
    }

    /**
     * 自动转换类型为泛型类型
     *
     * @param tClass 类型
     * @param <T>    泛型
     * @return 转换类型
     */
    default <T extends SqlNode> T cast(Class<T> tClass) {
        // Throws ClassCastException when this node is not of the requested type, rather than
        // returning null.
        return tClass.cast(this);
    }

    /**
     * 反解析当前节点
     *
     * @param writer          writer
     * @param leftPrecedence  leftPrecedence
     * @param rightPrecedence rightPrecedence
     */
    void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence);

    /**
     * 转换为sql字符
     *
     * @param dialect 方言
     * @return sql字符
     */
    default SqlString toSqlString(SqlDialect dialect) {
        return toSqlString(dialect, false);
    }

    /**
     * 转换为sql字符
     *
     * @param dialect      方言
     * @param forceParens 是否强制括号
     * @return sql字符
     */
    default SqlString toSqlString(SqlDialect dialect, boolean forceParens) {
        // Keywords are kept upper case; parentheses are forced only when asked.
        return toSqlString(c -> c.withDialect(dialect)
                .withAlwaysUseParentheses(forceParens)
                .withKeywordsLowerCase(false));
    }

    /**
     * 转换为sql字符
     *
     * @param transform sql生成策略配置
     * @return sql字符
     */
    default SqlString toSqlString(UnaryOperator<SqlWriterConfig> transform) {
        final SqlWriterConfig config = transform.apply(SqlPrettyWriter.config());
        SqlPrettyWriter writer = new SqlPrettyWriter(config);
        // Starts with precedence 0 on both sides, so the root node is never wrapped in parentheses
        // for precedence.
        this.unParse(writer, 0, 0);
        return writer.toSqlString();
    }

    default String toSql() {
        // Always renders with the default KSQL dialect.
        return this.toSqlString(KSQLDialect.DEFAULT).getSql();
    }

}

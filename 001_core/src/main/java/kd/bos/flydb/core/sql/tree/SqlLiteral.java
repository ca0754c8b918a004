/*
 * A constant value in the syntax tree, paired with a data type that decides how it is printed back
 * to SQL. Without a type it is a string, and a symbol carries the unknown type. Equality compares
 * value and type, and expression equality reuses it. Numeric literals are printed by the subclass
 * override, since this class rejects numeric types.
 */
package kd.bos.flydb.core.sql.tree;

import com.google.common.base.Objects;

import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * @Description 字面量表达式
 */
public class SqlLiteral extends SqlNodeBase {

    /**
     * 值
     */
    private Object value;

    /**
     * 数据类型
     */
    private DataType dataType;

    /**
     * Without an explicit type the literal is typed as a string.
     */
    public SqlLiteral(SqlParserPosition position, Object value) {
        super(position, SqlKind.LITERAL);
        this.value = value;
        this.dataType = DataTypeFactory.instance.buildString();
    }

    public SqlLiteral(SqlParserPosition position, Object value, DataType dataType) {
        super(position, SqlKind.LITERAL);
        this.value = value;
        this.dataType = dataType;
    }

    public Object getValue() {
        return value;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Symbols hold the name with the unknown type, so they print bare like a keyword.
     */
    public static SqlLiteral createSymbol(String name, SqlParserPosition position) {
        return new SqlLiteral(position, name, DataTypeFactory.instance.buildUnknownType());
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {

    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlLiteral(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a SqlNumericLiteral never equals a plain SqlLiteral
        // holding the same value and type.
        if (o == null || getClass() != o.getClass()) return false;
        SqlLiteral that = (SqlLiteral) o;
        return Objects.equal(value, that.value) &&
                Objects.equal(dataType, that.dataType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value, dataType);
    }

    @Override
    public boolean equalsOnExpression(SqlNode other) {
        return this.equals(other);
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {

        SqlTypeName typeName = dataType.getTypeName();
        switch (typeName) {
            case BOOLEAN:
                // A null value prints UNKNOWN. Otherwise the text of the value is parsed without
                // regard to case, so "True" prints TRUE and "yes" or "1" print FALSE.
                writer.keyword(this.value == null ? "UNKNOWN" : Boolean.parseBoolean(String.valueOf(this.value)) ? "TRUE" : "FALSE");
                break;
            case NULL:
                writer.keyword("NULL");
                break;
            case STRING:
                // Quoting and escaping are left to the writer's dialect.
                writer.literal(writer.getDialect().quoteStringLiteral(String.valueOf(this.value)));
                break;
            case DECIMAL:
            case LONG:
            case INT:
                // Numeric literals built through SqlNumericLiteral override this method and never
                // get here. A plain SqlLiteral given a numeric type fails at this point.
                throw Exceptions.unParse.unexpected(typeName);
            case TIME:
            case DATE:
            case DATETIME:
                // Date and time rendering is handed to the dialect, which receives this literal
                // and the surrounding precedences.
                writer.getDialect().unParseDateTimeLiteral(writer, this, leftPrecedence, rightPrecedence);
                break;
            default:
                // Symbols and other types print the value's text unquoted, so a symbol named INNER
                // prints as INNER.
                writer.literal(String.valueOf(this.value));
                break;
        }

    }

}

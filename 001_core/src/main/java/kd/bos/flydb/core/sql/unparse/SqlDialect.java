package kd.bos.flydb.core.sql.unparse;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.util.KSqlTimeLiteralHandler;

/**
 * What differs between the SQL dialects a tree can be written in. The defaults write standard SQL.
 */
public abstract class SqlDialect {

    /**
     * A context with no identifier quote string; the standard dialect in SqlPrettyWriter is built
     * on it.
     */
    public static final Context EMPTY_CONTEXT = new Context(null);

    protected final Context context;

    public SqlDialect(Context context) {
        this.context = context;
    }

    /**
     * Writes a call; the operator knows its own layout.
     */
    public void unParseCall(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec) {
        call.getOperator().unParse(writer, call, leftPrec, rightPrec);
    }

    /**
     * Row limit written right after SELECT (e.g. TOP n); standard SQL has none.
     */
    public void unParseTopN(SqlWriter writer, SqlNode offset, SqlNode fetch) {
    }

    /**
     * Row limit written at the end of a query: LIMIT fetch OFFSET offset.
     */
    public void unParseOffsetFetch(SqlWriter writer, SqlNode offset, SqlNode fetch) {
        // Either part may be null and is then left out. With both, LIMIT comes first: LIMIT 10
        // OFFSET 20.
        if (fetch != null) {
            writer.keyword("LIMIT");
            fetch.unParse(writer, -1, -1);
        }
        if (offset != null) {
            writer.keyword("OFFSET");
            offset.unParse(writer, -1, -1);
        }
    }

    /**
     * Writes DATE 'yyyy-MM-dd', TIME 'HH:mm:ss' or TIMESTAMP 'yyyy-MM-dd HH:mm:ss'.
     */
    public void unParseDateTimeLiteral(SqlWriter writer, SqlLiteral literal, int leftPrec, int rightPrec) {
        Object value = literal.getValue();
        // A value of any other type is written as its String.valueOf text, unformatted.
        String text = String.valueOf(value);
        if (value instanceof LocalDate) {
            text = KSqlTimeLiteralHandler.dDtf.format((LocalDate) value);
        } else if (value instanceof LocalTime) {
            text = KSqlTimeLiteralHandler.tDtf.format((LocalTime) value);
        } else if (value instanceof LocalDateTime) {
            text = KSqlTimeLiteralHandler.tsDtf.format((LocalDateTime) value);
        }
        // The keyword follows the literal's declared type, not the value's Java class. Any type
        // other than DATE or TIME gets TIMESTAMP.
        switch (literal.getDataType().getTypeName()) {
            case DATE:
                writer.keyword("DATE");
                break;
            case TIME:
                writer.keyword("TIME");
                break;
            default:
                writer.keyword("TIMESTAMP");
                break;
        }
        writer.literal(quoteStringLiteral(text));
    }

    /**
     * Quotes a string value, doubling the quotes inside it: it's becomes 'it''s'.
     */
    public String quoteStringLiteral(String value) {
        // The value must not be null. The replace call would throw NullPointerException.
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Settings a dialect is built with.
     */
    public static class Context {

        private final String identifierQuoteString;

        /**
         * This is private: contexts come only from EMPTY_CONTEXT and withIdentifierQuoteString.
         */
        private Context(String identifierQuoteString) {
            this.identifierQuoteString = identifierQuoteString;
        }

        /**
         * Returns a new context and leaves this one unchanged.
         */
        public Context withIdentifierQuoteString(String identifierQuoteString) {
            return new Context(identifierQuoteString);
        }
    }
}

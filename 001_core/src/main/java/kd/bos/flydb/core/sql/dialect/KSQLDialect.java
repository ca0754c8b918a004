/*
 * SQL dialect that writes row limits as a TOP clause, and date, time and datetime literals in
 * brace escape form: {D '...'}, {T '...'} and {TS '...'}. DEFAULT quotes identifiers with
 * backticks.
 */
package kd.bos.flydb.core.sql.dialect;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Objects;

import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.unparse.SqlDialect;
import kd.bos.flydb.core.sql.unparse.SqlPrettyWriter;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.KSqlTimeLiteralHandler;

public class KSQLDialect extends SqlDialect {
    public static final SqlDialect DEFAULT = new KSQLDialect(SqlDialect.EMPTY_CONTEXT
            .withIdentifierQuoteString("`"));

    public KSQLDialect(Context context) {
        super(context);
    }

    @Override
    public void unParseTopN(SqlWriter writer, SqlNode offset, SqlNode fetch) {
        // Writes TOP and then the fetch count, and when an offset is given, the COMMA separator's
        // name followed by the offset. Fetch is checked only after TOP has been written, so a null
        // fetch fails partway through the output.
        writer.keyword("TOP");
        writer.setNeedWhitespace(true);
        Objects.requireNonNull(fetch, "fetch");
        fetch.unParse(writer, -1, -1);
        if (offset != null) {
            writer.keyword(SqlPrettyWriter.COMMA.name());
            offset.unParse(writer, -1, -1);
            writer.setNeedWhitespace(true);
        }
    }

    @Override
    public void unParseOffsetFetch(SqlWriter writer, SqlNode offset, SqlNode fetch) {
    }

    @Override
    public void unParseDateTimeLiteral(SqlWriter writer, SqlLiteral literal, int leftPrec, int rightPrec) {
        DataType dataType = literal.getDataType();
        Object timeValue = literal.getValue();
        // The literal node's toString (SqlLiteral keeps Object's) is the fallback when the value is
        // neither a java.time value nor a java.sql.Date.
        String text = literal.toString();
        // Each branch opens its escape, works out the text and quotes it with the writer's
        // dialect. The java.time type is checked first, then java.sql.Date, which is formatted
        // with a SimpleDateFormat made on each call because that class is not thread-safe.
        switch (dataType.getTypeName()) {
            case DATE:
                writer.literal("{D");
                // A LocalDate is formatted with the shared dDtf formatter. A value of any other
                // type keeps the fallback text unless it is a java.sql.Date.
                if (timeValue instanceof LocalDate) {
                    text = KSqlTimeLiteralHandler.dDtf.format((LocalDate) timeValue);
                } else if (timeValue instanceof Date) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    text = sdf.format(timeValue);
                }
                writer.print(writer.getDialect().quoteStringLiteral(text));
                writer.literal("}");
                break;
            case TIME:
                writer.literal("{T");
                writer.setNeedWhitespace(true);
                if (timeValue instanceof LocalTime) {
                    text = KSqlTimeLiteralHandler.tDtf.format((LocalTime) timeValue);
                } else if (timeValue instanceof Date) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    text = sdf.format(timeValue);
                }

                writer.print(writer.getDialect().quoteStringLiteral(text));
                writer.literal("}");
                break;
            case DATETIME:
                writer.literal("{TS");
                writer.setNeedWhitespace(true);
                if (timeValue instanceof LocalDateTime) {
                    text = KSqlTimeLiteralHandler.tsDtf.format((LocalDateTime) timeValue);
                } else if (timeValue instanceof Date) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    text = sdf.format(timeValue);
                }
                writer.print(writer.getDialect().quoteStringLiteral(text));
                writer.literal("}");
                break;
            default:
                // Only the three temporal type names are handled. Any other type name raises the
                // unParse error.
                throw Exceptions.unParse.unexpected(dataType.getTypeName());
        }
    }
}

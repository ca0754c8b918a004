/*
 * Turns a typed time literal, made of a type flag and quoted text, into a pair of the matching
 * DataType and a java.time value. pair upper-cases the flag, strips quotes with removeQuote, and
 * then parses the text with the fixed pattern for that flag.
 */
package kd.bos.flydb.core.sql.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.Temporal;
import java.util.Locale;

import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * 解析datetime/date/time字面量
 */
public final class KSqlTimeLiteralHandler {

    public static final DateTimeFormatter dDtf = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static final DateTimeFormatter tDtf = DateTimeFormatter.ofPattern("HH:mm:ss");

    public static final DateTimeFormatter tsDtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final DateTimeFormatter tsWithMilSecDtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public static Pair<DataType, Temporal> pair(String flag, String text) {
        // Locale.ENGLISH keeps the upper-casing of short flags such as "ts" independent of the
        // default locale.
        flag = flag.toUpperCase(Locale.ENGLISH);
        text = removeQuote(text);
        switch (flag) {
            case "TS":
            // Seconds precision is tried first, and milliseconds only after it fails. Text with a
            // three-digit fraction after the seconds parses with the second pattern; text matching
            // neither pattern throws from the second parse.
            case "DATETIME": {
                LocalDateTime localDateTime;
                try {
                    // 优先解析秒级别的时间格式
                    localDateTime = LocalDateTime.parse(text, tsDtf);
                } catch (DateTimeParseException e) {
                    localDateTime = LocalDateTime.parse(text, tsWithMilSecDtf);
                }
                return new Pair<>(DataTypeFactory.instance.buildDatetime(), localDateTime);
            }
            case "T":
            case "TIME": {
                // Time and date literals each have one pattern, and a mismatch throws
                // DateTimeParseException to the caller.
                LocalTime localTime = LocalTime.parse(text, tDtf);
                return new Pair<>(DataTypeFactory.instance.buildTime(), localTime);
            }
            case "D":
            case "DATE": {
                LocalDate localDate = LocalDate.parse(text, dDtf);
                return new Pair<>(DataTypeFactory.instance.buildDate(), localDate);
            }
            // Any other flag is rejected, and the message shows the flag and the unquoted text.
            default:
                throw new UnsupportedOperationException(String.format("Unsupported kSqlTimeLiteral = {%s %s},",
                    flag, text));
        }
    }

    private static String removeQuote(String text) {
        // Every single quote in the trimmed text is dropped, not only the outer pair, and empty or
        // all-whitespace text is rejected.
        char[] chars = text.trim().toCharArray();
        int length = chars.length;
        if (length > 0) {
            StringBuilder ret = new StringBuilder(length - 2);
            for (int i = 0; i < length; i++) {
                char ch = chars[i];
                if (ch != '\'') {
                    ret.append(ch);
                }
            }
            return ret.toString();
        }
        throw new UnsupportedOperationException(String.format("Unsupported pattern %s", text));
    }
}

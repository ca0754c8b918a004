package kd.bos.flydb.jdbc.util;

/**
 * Counts the {@code ?} placeholders of a statement, skipping those inside quoted text, quoted
 * names and comments. The SQL itself is sent as it is, with its placeholders.
 */
public final class ClientParser {

    private final String sql;
    private final int paramCount;

    private ClientParser(String sql, int paramCount) {
        this.sql = sql;
        this.paramCount = paramCount;
    }

    /**
     * Example: SELECT '?', "a?" FROM t WHERE x = ? -- ? counts 1. An unclosed quote or block
     * comment runs to the end of the SQL.
     */
    public static ClientParser parameterParts(String sql, boolean noBackslashEscapes) {
        int count = 0;
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            if (c == '?') {
                count++;
            } else if (c == '\'' || c == '"' || c == '`') {
                // to the closing quote; a doubled quote stays inside, and in '...' a backslash
                // escapes the next character unless backslash escapes are off
                for (i++; i < n; i++) {
                    char d = sql.charAt(i);
                    if (d == '\\' && c == '\'' && !noBackslashEscapes) {
                        // Skips the escaped character, so in 'it\'s ?' the backslash-quote stays
                        // inside the text.
                        i++;
                    } else if (d == c) {
                        if (i + 1 < n && sql.charAt(i + 1) == c) {
                            i++;
                        } else {
                            break;
                        }
                    }
                }
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') i++;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                // The loop's i++ then steps past the closing '/'. A line comment likewise stops on
                // its newline.
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 1;
            }
        }
        return new ClientParser(sql, count);
    }

    public int getParamCount() {
        return paramCount;
    }

    public String getSql() {
        return sql;
    }
}

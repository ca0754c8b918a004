package kd.bos.flydb.core.sql.unparse;

/**
 * Receives the tokens of a node tree being written back as SQL, and keeps the nesting of lists
 * (frames) so that separators and spaces land in the right places.
 */
public interface SqlWriter {

    /**
     * An open list; returned by startList and handed back to endList.
     */
    interface Frame {
    }

    /**
     * The kind of an open list. In SqlPrettyWriter only FUN_CALL and ORDER_BY change the output;
     * the other kinds just label the frame.
     */
    enum FrameTypeEnum {
        /**
         * A list with no special layout, e.g. the operands of a binary operator.
         */
        SIMPLE,
        /**
         * The parenthesized arguments of a function call; its "(" follows the name directly.
         */
        FUN_CALL,
        IDENTIFIER,
        CASE,
        /**
         * A query nested in an expression or a FROM, written in parentheses.
         */
        SUB_QUERY,
        /**
         * The clauses of one SELECT.
         */
        SELECT,
        /**
         * A query with its ORDER BY, LIMIT and OFFSET; the query inside needs no parentheses.
         */
        ORDER_BY
    }

    SqlDialect getDialect();

    void keyword(String keyword);

    void literal(String literal);

    void print(String text);

    /**
     * Writes a separator. A "," as the first thing in a list is dropped, so a list loop may call
     * sep(",") before every element.
     */
    void sep(String separator);

    /**
     * Forces or clears the space before the next token.
     */
    void setNeedWhitespace(boolean needWhitespace);

    void dynamicParam(int index);

    /**
     * Whether a query written now stands where a query is expected (top level or under ORDER BY),
     * so that it needs no parentheses.
     */
    boolean inQuery();

    boolean isAlwaysUseParentheses();

    /**
     * A SIMPLE list between the given brackets.
     */
    Frame startList(String open, String close);

    /**
     * A list with no brackets of its own.
     */
    Frame startList(FrameTypeEnum frameType);

    Frame startList(FrameTypeEnum frameType, String open, String close);

    /**
     * Takes the frame returned by the matching startList. Frames end innermost first.
     */
    void endList(Frame frame);
}

package kd.bos.flydb.core.sql.unparse;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperatorImpl;
import kd.bos.flydb.core.sql.tree.SqlKind;

/**
 * Writes a node tree back as one line of SQL text, with single spaces between tokens and none
 * inside parentheses or before commas.
 */
public class SqlPrettyWriter implements SqlWriter {

    /**
     * The list separator, as an operator named ",".
     */
    public static final SqlOperator COMMA = new SqlOperatorImpl(",", SqlKind.OTHER, 0, true);

    /**
     * Standard SQL: the abstract dialect with none of its defaults overridden.
     */
    private static final SqlDialect STANDARD = new SqlDialect(SqlDialect.EMPTY_CONTEXT) {
    };

    private final SqlWriterConfig config;

    private final StringBuilder buf = new StringBuilder();

    private final Deque<FrameImpl> frames = new ArrayDeque<>();

    /**
     * Set after a token that the next one must be spaced from. Cleared by every token and by an
     * opening "(".
     */
    private boolean needWhitespace;

    public SqlPrettyWriter(SqlWriterConfig config) {
        this.config = config;
    }

    /**
     * The default settings: standard dialect, parentheses only where precedence needs them,
     * keywords as written.
     */
    public static SqlWriterConfig config() {
        return new SqlWriterConfig(STANDARD, false, false);
    }

    public SqlString toSqlString() {
        return new SqlString(buf.toString());
    }

    @Override
    public SqlDialect getDialect() {
        // A config built with a null dialect still writes standard SQL.
        return config.dialect() == null ? STANDARD : config.dialect();
    }

    @Override
    public void keyword(String keyword) {
        // Locale.ENGLISH keeps lowering independent of the default locale. Under a Turkish locale,
        // "I" would lower to a dotless i.
        token(config.keywordsLowerCase() ? keyword.toLowerCase(Locale.ENGLISH) : keyword);
        needWhitespace = true;
    }

    @Override
    public void literal(String literal) {
        token(literal);
        needWhitespace = true;
    }

    /**
     * Unlike keyword and literal, print leaves no space due afterwards. The next token is glued on
     * unless something else sets one.
     */
    @Override
    public void print(String text) {
        token(text);
    }

    @Override
    public void sep(String separator) {
        FrameImpl frame = frames.peek();
        // A list loop calls sep(",") before every element; the first one has nothing to separate.
        if (",".equals(separator) && frame != null && frame.itemCount == 0) {
            return;
        }
        keyword(separator);
    }

    @Override
    public void setNeedWhitespace(boolean needWhitespace) {
        this.needWhitespace = needWhitespace;
    }

    @Override
    public void dynamicParam(int index) {
        token("?");
        needWhitespace = true;
    }

    @Override
    public boolean inQuery() {
        FrameImpl frame = frames.peek();
        // With no open list, the writer is at the top of the statement.
        return frame == null || frame.frameType == FrameTypeEnum.ORDER_BY;
    }

    @Override
    public boolean isAlwaysUseParentheses() {
        return config.alwaysUseParentheses();
    }

    @Override
    public Frame startList(String open, String close) {
        return startList(FrameTypeEnum.SIMPLE, open, close);
    }

    @Override
    public Frame startList(FrameTypeEnum frameType) {
        return startList(frameType, "", "");
    }

    @Override
    public Frame startList(FrameTypeEnum frameType, String open, String close) {
        if (!open.isEmpty()) {
            // A function's "(" follows its name: COUNT(x), not COUNT (x).
            if (frameType == FrameTypeEnum.FUN_CALL) {
                needWhitespace = false;
            }
            token(open);
            // No space after an opening text that ends in "(". After any other opening text, the
            // next token is spaced.
            needWhitespace = !open.endsWith("(");
        }
        FrameImpl frame = new FrameImpl(frameType, close);
        frames.push(frame);
        return frame;
    }

    @Override
    public void endList(Frame frame) {
        // Frames must end innermost first. Any other order means a startList and endList pair
        // don't match.
        if (frames.peek() != frame) {
            throw new IllegalStateException("list ended out of order");
        }
        frames.pop();
        FrameImpl ended = (FrameImpl) frame;
        if (!ended.close.isEmpty()) {
            token(ended.close);
            needWhitespace = true;
        }
    }

    /**
     * Appends a token, after a space if one is due. No space goes before a closing bracket or a
     * comma.
     */
    private void token(String text) {
        // An empty token adds no space. A token starting with ',', ')' or '}' is glued on, giving
        // f(a, b) rather than f( a , b ).
        if (needWhitespace && !text.isEmpty() && ",)}".indexOf(text.charAt(0)) < 0) {
            buf.append(' ');
        }
        needWhitespace = false;
        buf.append(text);
        // Every open list now has content, the enclosing ones included.
        for (FrameImpl frame : frames) {
            frame.itemCount++;
        }
    }

    private static final class FrameImpl implements Frame {

        private final FrameTypeEnum frameType;

        private final String close;

        /**
         * This counts the tokens written while this frame was open, nested ones included. sep
         * reads zero as "nothing in the list yet".
         */
        private int itemCount;

        private FrameImpl(FrameTypeEnum frameType, String close) {
            this.frameType = frameType;
            this.close = close;
        }
    }
}

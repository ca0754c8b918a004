package kd.bos.flydb.core.sql.tree;

import java.io.Serializable;

/**
 * Where a node starts and ends in the SQL text. Error messages show it through toString.
 */
public class SqlParserPosition implements Serializable {

    /**
     * Position of nodes made by the engine itself rather than parsed from the text.
     */
    public static final SqlParserPosition ZERO = new SqlParserPosition(0, 0);

    private final int line;
    private final int column;
    private final int endLine;
    private final int endColumn;

    public SqlParserPosition(int line, int column) {
        this(line, column, line, column);
    }

    public SqlParserPosition(int line, int column, int endLine, int endColumn) {
        this.line = line;
        this.column = column;
        this.endLine = endLine;
        this.endColumn = endColumn;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getEndLine() {
        return endLine;
    }

    public int getEndColumn() {
        return endColumn;
    }

    @Override
    public String toString() {
        return "line " + line + ", column " + column;
    }
}

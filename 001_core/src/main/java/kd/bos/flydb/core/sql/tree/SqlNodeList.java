package kd.bos.flydb.core.sql.tree;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * A list of nodes that is itself a node: select lists, GROUP BY and ORDER BY lists, IN lists and
 * the WHEN/THEN lists of a CASE. It keeps its own mutable copy of the nodes it is given.
 */
public class SqlNodeList extends AbstractList<SqlNode> implements SqlNode {

    private final SqlParserPosition position;

    private final List<SqlNode> list;

    public SqlNodeList(SqlParserPosition position) {
        this.position = position;
        this.list = new ArrayList<>();
    }

    public SqlNodeList(SqlParserPosition position, Collection<? extends SqlNode> nodes) {
        this.position = position;
        this.list = new ArrayList<>(nodes);
    }

    @Override
    public SqlNode get(int index) {
        return list.get(index);
    }

    /**
     * Overriding set, add and remove makes this AbstractList modifiable. Without them those calls
     * throw UnsupportedOperationException.
     */
    @Override
    public SqlNode set(int index, SqlNode node) {
        return list.set(index, node);
    }

    @Override
    public void add(int index, SqlNode node) {
        list.add(index, node);
    }

    @Override
    public SqlNode remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public SqlKind getKind() {
        return SqlKind.OTHER;
    }

    @Override
    public SqlParserPosition getPosition() {
        return position;
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlNodeList(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        // The validator reaches the elements itself, clause by clause.
    }

    /**
     * Prints the elements comma-separated in parentheses, as an IN list reads: (1, 2, 3).
     */
    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        // Elements are always written inside the parentheses, even for an empty list, which gives
        // ().
        SqlWriter.Frame frame = writer.startList("(", ")");
        for (SqlNode node : list) {
            // The writer drops a comma that would open the list, so there is none before the first
            // element.
            writer.sep(",");
            // The commas and parentheses already bound each element, so it is written with zero
            // precedence on both sides.
            node.unParse(writer, 0, 0);
        }
        writer.endList(frame);
    }

    /**
     * Nodes compare by identity, like the other nodes of the tree, not by their elements.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    /**
     * This matches the identity equals. AbstractList would otherwise hash by elements, and two
     * lists with equal elements would collide as keys.
     */
    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}

package kd.bos.flydb.core.rex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * A list of row expressions that is itself one (the items of an IN list, the WHEN and THEN lists of
 * a CASE, the expressions of a projection). Its children are its elements.
 */
public class RexNodeList extends ArrayList<RexNode> implements RexNode {

    public RexNodeList() {
        super();
    }

    public RexNodeList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Copies the elements; later changes to the given list are not seen.
     */
    public RexNodeList(List<RexNode> nodes) {
        super(nodes);
    }

    @Override
    public DataType getType() {
        // A list has no single value type.
        return DataTypeFactory.instance.buildUnknownType();
    }

    @Override
    public SqlKind getKind() {
        return SqlKind.OTHER;
    }

    /**
     * The element digests in parentheses: (1,2,3).
     */
    @Override
    public String getDigest() {
        List<String> digests = new ArrayList<>(size());
        for (RexNode node : this) {
            // A null element prints as NULL instead of throwing.
            digests.add(node == null ? "NULL" : node.getDigest());
        }
        // An empty list gives "()".
        return "(" + String.join(",", digests) + ")";
    }

    @Override
    public <T> T accept(RexNodeVisitor<T> visitor) {
        return visitor.visitRexNodeList(this);
    }

    @Override
    public void accept(RexNodeVisitor1 visitor1) {
        visitor1.visitRexNodeList(this);
    }

    @Override
    public List<RexNode> getChildren() {
        // The list itself, not a copy: changing the children changes this list.
        return this;
    }
}

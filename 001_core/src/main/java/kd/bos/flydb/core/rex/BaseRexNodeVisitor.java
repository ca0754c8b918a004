/*
 * Default visitor over row expressions that walks into every child and does nothing else, so
 * subclasses override only the node kinds they care about. Each visit method returns whatever the
 * visit of the last child returned.
 */
package kd.bos.flydb.core.rex;

public class BaseRexNodeVisitor<T> implements RexNodeVisitor<T> {

    /**
     * Children are visited in order with this same visitor, so overrides apply at every depth. A
     * node with null or empty children yields null, and the results of earlier children are
     * discarded.
     */
    protected T visitChildren(RexNode rexNode) {
        T last = null;
        if (rexNode.getChildren() != null && !rexNode.getChildren().isEmpty()) {
            for (RexNode child : rexNode.getChildren()) {
                last = child.accept(this);
            }
        }
        return last;
    }

    @Override
    public T visitRexCall(RexCall call) {
        return visitChildren(call);
    }

    @Override
    public T visitRexDynamicParam(RexDynamicParam dynamicParam) {
        return visitChildren(dynamicParam);
    }

    @Override
    public T visitRexInputRef(RexInputRef inputRef) {
        return visitChildren(inputRef);
    }

    @Override
    public T visitRexLiteral(RexLiteral literal) {
        return visitChildren(literal);
    }

    @Override
    public T visitRexNodeList(RexNodeList nodeList) {
        return visitChildren(nodeList);
    }

    @Override
    public T visitRexSubQuery(RexSubQuery subQuery) {
        return visitChildren(subQuery);
    }

    @Override
    public T visitRexRangeRef(RexRangeRef rexRangeRef) {
        return visitChildren(rexRangeRef);
    }

}

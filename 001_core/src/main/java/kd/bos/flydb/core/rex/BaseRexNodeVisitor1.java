/*
 * Void counterpart of the generic default visitor: each visit method descends into the node's
 * children in order and returns nothing. Subclasses collect results in their own fields and
 * override only the node kinds they handle.
 */
package kd.bos.flydb.core.rex;

public abstract class BaseRexNodeVisitor1 implements RexNodeVisitor1 {

    protected void visitChildren(RexNode rexNode) {
        // Null or empty children end the descent at this node; each child dispatches back through
        // accept, which reaches the override for its own kind.
        if (rexNode.getChildren() != null && !rexNode.getChildren().isEmpty()) {
            for (RexNode child : rexNode.getChildren()) {
                child.accept(this);
            }
        }
    }

    @Override
    public void visitRexCall(RexCall call) {
        visitChildren(call);
    }

    @Override
    public void visitRexDynamicParam(RexDynamicParam dynamicParam) {
        visitChildren(dynamicParam);
    }

    @Override
    public void visitRexInputRef(RexInputRef inputRef) {
        visitChildren(inputRef);
    }

    @Override
    public void visitRexLiteral(RexLiteral literal) {
        visitChildren(literal);
    }

    @Override
    public void visitRexNodeList(RexNodeList nodeList) {
        visitChildren(nodeList);
    }

    @Override
    public void visitRexSubQuery(RexSubQuery subQuery) {
        visitChildren(subQuery);
    }

    @Override
    public void visitRexRangeRef(RexRangeRef rexRangeRef) {
        visitChildren(rexRangeRef);
    }

}

/*
 * Side-effect visitor that mirrors RexNodeVisitor method for method but returns nothing, so a walk
 * over nodes can act on them without building a result.
 */
package kd.bos.flydb.core.rex;

public interface RexNodeVisitor1 {

    void visitRexCall(RexCall rexCall);

    void visitRexDynamicParam(RexDynamicParam rexDynamicParam);

    void visitRexInputRef(RexInputRef rexInputRef);

    void visitRexLiteral(RexLiteral rexLiteral);

    void visitRexNodeList(RexNodeList rexNodeList);

    void visitRexSubQuery(RexSubQuery rexSubQuery);

    void visitRexRangeRef(RexRangeRef rexRangeRef);
}

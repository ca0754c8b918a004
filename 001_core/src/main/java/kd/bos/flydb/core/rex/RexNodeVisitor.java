/*
 * Value-returning visitor with one callback per node class. Each node's accept(RexNodeVisitor)
 * calls the matching method and returns its result.
 */
package kd.bos.flydb.core.rex;

public interface RexNodeVisitor<T> {

    T visitRexCall(RexCall rexCall);

    T visitRexDynamicParam(RexDynamicParam rexDynamicParam);

    T visitRexInputRef(RexInputRef rexInputRef);

    T visitRexLiteral(RexLiteral rexLiteral);

    T visitRexNodeList(RexNodeList rexNodeList);

    T visitRexSubQuery(RexSubQuery rexSubQuery);

    T visitRexRangeRef(RexRangeRef rexRangeRef);
}

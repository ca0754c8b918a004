/*
 * Binds a plan before execution by walking it recursively. Each plan node's own bind runs first,
 * then its inputs are bound and swapped in wherever binding produced a new object. For
 * expressions, calls and lists are rebound in place operand by operand, dynamic parameters become
 * literals taken from the Context, and a subquery has its plan bound and is wrapped in a new
 * RexSubQuery.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexDynamicParam;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.rex.RexSubQuery;

public final class BindHelp {
    private BindHelp(){}
    public static BindableNode bind(BindableNode bindableNode, Context context){
        // The node is bound first, so it is the result's inputs that get walked; the result may be
        // a new object, such as a BindableFilter copy, that keeps the old input references.
        BindableNode node = bindableNode.bind(context);
        if(node.getInputList().size() > 0){
            List<RelNode> inputList = node.getInputList();
            for(int i = 0; i<inputList.size(); ++i){
                // Every input must itself be a BindableNode, or this cast throws a
                // ClassCastException.
                BindableNode input = (BindableNode) inputList.get(i);
                BindableNode bound = bind(input, context);
                // An input is replaced only when binding returned a different object, so nodes
                // whose bind returns this stay where they are.
                if(bound != input){
                    node.replaceInput(i, bound);
                }
            }
        }
        return node;
    }
    public static RexNode bind(RexNode rexNode, Context context){
        if(rexNode instanceof RexCall){
            RexCall rexCall = rexNode.cast(RexCall.class);
            for(int i = 0;i<rexCall.getOperands().size(); ++i){
                RexNode origin = rexCall.getOperand(i);
                RexNode result = bind(origin, context);
                if(result != origin){
                    // RexCall and RexNodeList are changed in place and returned as the same
                    // object, so a caller's identity check sees no change for them even when their
                    // operands were replaced.
                    rexCall.replaceOperand(i, result);
                }
            }
            return rexCall;
        }
        else if(rexNode instanceof RexNodeList){
            RexNodeList rexNodeList = rexNode.cast(RexNodeList.class);
            for(int i = 0;i<rexNodeList.size(); ++i){
                RexNode origin = rexNodeList.get(i);
                RexNode result = bind(origin, context);
                if(origin != result){
                    rexNodeList.set(i, result);
                }
            }
            return rexNodeList;
        }
        else if(rexNode instanceof RexDynamicParam){
            //替代成真正的参数语句
            RexDynamicParam rexDynamicParam = rexNode.cast(RexDynamicParam.class);
            // Example: a parameter with index 0 is replaced by the literal built from
            // context.getParam(0).
            return context.getParam(rexDynamicParam.getIndex()).toLiteral();

        }
        else if(rexNode instanceof RexSubQuery){
            RexSubQuery subQuery =rexNode.cast(RexSubQuery.class);
            //relNode至少指定为bindableNode
            BindableNode query=(BindableNode)subQuery.getQuery();
            query=bind(query,context);
            // A new RexSubQuery is returned each time, so the caller replaces it in its parent
            // even when the query was unchanged.
            return new RexSubQuery(subQuery.getOperator(),query,subQuery.getType());
        }
        return rexNode;
    }
}

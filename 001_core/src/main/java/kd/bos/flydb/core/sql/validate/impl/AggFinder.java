/*
 * Visitor that reports each aggregate call it visits to a callback and otherwise traverses as
 * ASTTraver does. The callback decides what a match means: it can throw, as
 * AggExpressionValidator's does, or record the match, as HasContainerAggCall does.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.util.ASTTraver;

/**
 * 查找表达式中的聚合函数调用,找到时通知回调
 **/
public class AggFinder extends ASTTraver {

    private AggFindCallback findCallback;

    public AggFinder(AggFindCallback findCallback) {
        this.findCallback = findCallback;
    }

    @Override
    public SqlNode visitSqlBasicCall(SqlBasicCall node) {
        if (node.getKind().isBelong(SqlKind.AGGREGATE_FUNCTIONS)) {
            // With a null callback a match has no effect.
            if (findCallback != null) {
                findCallback.onMatch(node);
            }
        }
        return super.visitSqlBasicCall(node);
    }

    public static interface AggFindCallback {
        void onMatch(SqlNode aggNode);
    }

    /**
     * isAgg stays false until the first match and stays true afterwards.
     */
    public static class HasContainerAggCall implements AggFindCallback {
        private final AtomicBoolean found;

        public HasContainerAggCall() {
            this.found = new AtomicBoolean(false);
        }

        public boolean isAgg() {
            return this.found.get();
        }

        @Override
        public void onMatch(SqlNode aggNode) {
            this.found.set(true);
        }
    }

}

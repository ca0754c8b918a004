/*
 * Defines the contract for expression-tree nodes. Each node reports its type, kind and digest, and
 * dispatches to one of two visitor forms: one returns a value and the other returns nothing. The
 * defaults describe a leaf that equals only itself and is never literal, constant, always true or
 * always false.
 */
package kd.bos.flydb.core.rex;

import java.util.Collections;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

public interface RexNode {

    DataType getType();

    SqlKind getKind();

    String getDigest();

    <T> T accept(RexNodeVisitor<T> visitor);

    void accept(RexNodeVisitor1 visitor1);

    default List<RexNode> getChildren() {
        return Collections.emptyList();
    }

    default boolean isAlwaysTrue() {
        return false;
    }

    default boolean isAlwaysFalse() {
        return false;
    }

    default boolean deepEquals(RexNode other) {
        return this == other;
    }

    default <T extends RexNode> T cast(Class<T> tClass) {
        return tClass.cast(this);
    }

    default boolean isLiteralExpression() {
        return false;
    }

    default boolean isConstExpression() {
        return false;
    }
}

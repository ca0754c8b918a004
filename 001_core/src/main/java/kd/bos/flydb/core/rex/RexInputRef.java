/*
 * Row expression that refers to a position by index and carries a declared type. It prints as a
 * dollar sign followed by the index, and toString returns that same text.
 */
package kd.bos.flydb.core.rex;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

public class RexInputRef implements RexNode {

    private final DataType dataType;
    private final int index;

    public RexInputRef(DataType dataType, int index) {
        this.dataType = dataType;
        this.index = index;
    }

    @Override
    public <T> T accept(RexNodeVisitor<T> visitor) {
        return visitor.visitRexInputRef(this);
    }

    @Override
    public void accept(RexNodeVisitor1 visitor1) {
        visitor1.visitRexInputRef(this);
    }

    @Override
    public DataType getType() {
        return this.dataType;
    }

    @Override
    public SqlKind getKind() {
        return SqlKind.INPUT_REF;
    }

    @Override
    public String getDigest() {
        // Index 3 prints as $3. The type is not part of the text, so refs that differ only in type
        // print alike.
        return "$" + this.index;
    }

    @Override
    public String toString() {
        return getDigest();
    }

    @Override
    public boolean deepEquals(RexNode other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (!(other instanceof RexInputRef)) {
            return false;
        }
        RexInputRef o = other.cast(RexInputRef.class);
        // Both index and type must match, so $3 typed INT and $3 typed STRING are not deep-equal
        // although their digests coincide.
        return this.index == o.index && this.dataType.equals(o.dataType);
    }

    public int getIndex() {
        return this.index;
    }
}

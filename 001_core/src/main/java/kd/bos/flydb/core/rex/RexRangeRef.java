/*
 * Expression node that refers to a range by an integer index and carries a data type. Its digest
 * is "range:" followed by the index, and its kind is always OTHER.
 */
package kd.bos.flydb.core.rex;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

public class RexRangeRef implements RexNode {

    private final DataType dataType;

    private final int index;

    public RexRangeRef(DataType dataType, int index) {
        this.dataType = dataType;
        this.index = index;
    }

    @Override
    public <T> T accept(RexNodeVisitor<T> visitor) {
        return visitor.visitRexRangeRef(this);
    }

    @Override
    public void accept(RexNodeVisitor1 visitor1) {
        visitor1.visitRexRangeRef(this);
    }

    @Override
    public DataType getType() {
        return dataType;
    }

    @Override
    public SqlKind getKind() {
        return SqlKind.OTHER;
    }

    @Override
    public String getDigest() {
        return "range:" + index;
    }

    /**
     * Two range references match only when their indexes are equal and their data types are equal
     * by equals; null or any other node class gives false. For example, index 2 against index 3 is
     * false even with the same type.
     */
    @Override
    public boolean deepEquals(RexNode other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (!(other instanceof RexRangeRef)) {
            return false;
        }
        RexRangeRef o = other.cast(RexRangeRef.class);
        return index == o.index && dataType.equals(o.dataType);
    }
}

/*
 * Row expression for an operator applied to a list of operand expressions, holding its result type
 * and a printable digest computed at construction. The digest is built from each operand's own
 * digest. deepEquals compares structure by type, operator kind and operands, recursively. Operands
 * can be swapped in place through replaceOperand, but the digest changes only when buildDigest
 * runs again.
 */
package kd.bos.flydb.core.rex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

public class RexCall implements RexNode {
    private SqlOperator operator;
    private List<RexNode> operands;
    private DataType type;
    /**
     * Cached by buildDigest; getDigest returns it without recomputing.
     */
    private String digest;

    public RexCall(SqlOperator operator, List<RexNode> operands, DataType type) {
        this.operator = operator;
        // The list is copied, so later changes to the caller's list do not affect this call; a
        // null list throws here.
        this.operands = new ArrayList<>(operands);
        this.type = type;
        // Runs last so the operator and operands it reads are already set.
        this.buildDigest();
    }

    @Override
    public <T> T accept(RexNodeVisitor<T> visitor) {
        return visitor.visitRexCall(this);
    }

    @Override
    public void accept(RexNodeVisitor1 visitor1) {
        visitor1.visitRexCall(this);
    }

    @Override
    public List<RexNode> getChildren() {
        // Returns a copy, so editing it leaves the operands untouched, unlike getOperands.
        return new ArrayList<>(operands);
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public SqlKind getKind() {
        return operator.getKind();
    }

    @Override
    public String getDigest() {
        return this.digest;
    }

    public final void buildDigest() {
        // Functions print as NAME(a,b); binary logic, arithmetic, comparison, IN and LIKE print
        // infix as (a NAME b); all others (NOT among them) print as (NAME a,b).
        if (operator.getKind().isBelong(SqlKind.FUNCTIONS)) {
            List<String> operandsDigest = new ArrayList<>(this.operands.size());
            for (RexNode operand : this.operands) {
                if (operand == null) {
                    operandsDigest.add("NULL");
                } else {
                    operandsDigest.add(operand.getDigest());
                }
            }
            // Example: a function named F over $0 and 1L prints as F($0,1L).
            this.digest = String.format("%s(%s)", this.operator.name(), String.join(",", operandsDigest));
        } else if (this.operands.size() > 1 && operator.getKind().isBelong(SqlKind.LOGIC_OP_KINDS)
                || operator.getKind().isBelong(SqlKind.ARITHMETICS)
                || operator.getKind().isBelong(SqlKind.COMPARISON_KINDS)
                || operator.getKind().isBelong(SqlKind.IN_KINDS)
                || operator.getKind().isBelong(SqlKind.LIKE_KINDS)) {
            // For operands $0 and 5 this prints ($0 N 5), where N is operator.name(); any operand
            // past the second is not printed.
            this.digest = String.format("(%s %s %s)", this.operands.get(0).getDigest(), this.operator.name(), this.operands.get(1).getDigest());
        } else {
            List<String> operandsDigest = new ArrayList<>(this.operands.size());
            for (RexNode operand : this.operands) {
                if (operand == null) {
                    operandsDigest.add("NULL");
                } else {
                    operandsDigest.add(operand.getDigest());
                }
            }
            // For a single operand $1 this prints (N $1), where N is the operator name.
            this.digest = String.format("(%s %s)", this.operator.name(), String.join(",", operandsDigest));
        }
    }

    @Override
    public boolean deepEquals(RexNode other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (!(other instanceof RexCall)) {
            return false;
        }
        RexCall o = other.cast(RexCall.class);
        // Operators are matched by kind only, so two distinct operators that share a kind compare
        // equal when their types and operands match.
        if (!this.type.equals(o.type)) {
            return false;
        }
        if (this.operator.getKind() != o.operator.getKind()) {
            return false;
        }
        if (this.operands == null && o.operands == null) {
            return true;
        }
        if (this.operands == null || o.operands == null) {
            return false;
        }
        // Operands are compared pairwise in order, so (a + b) and (b + a) are not equal.
        if (this.operands.size() != o.operands.size()) {
            return false;
        }
        for (int i = 0; i < this.operands.size(); i++) {
            if (!this.operands.get(i).deepEquals(o.operands.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isConstExpression() {
        boolean isConstExp = true;
        if (!this.operands.isEmpty()) {
            for (RexNode rexNode : operands) {
                isConstExp &= rexNode.isConstExpression();
                if (!isConstExp) {
                    break;
                }
            }
        } else {
            isConstExp = false;
        }
        return isConstExp;
    }

    public SqlOperator getOperator() {
        return operator;
    }

    public List<RexNode> getOperands() {
        // Returns the live list, so changes made through it alter this call but not its digest.
        return operands;
    }

    public RexNode getOperand(int i) {
        return operands.get(i);
    }

    public void replaceOperand(int i, RexNode operand) {
        // i must lie within 0..size-1 or the list throws IndexOutOfBoundsException. The digest
        // keeps its old text until buildDigest is called.
        this.operands.set(i, operand);
    }
}

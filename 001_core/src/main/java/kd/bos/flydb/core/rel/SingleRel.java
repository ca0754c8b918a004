/*
 * Base for plan nodes with exactly one input slot, at index 0, holding that input and the row type
 * reported by getRowType. The one-argument constructor leaves the type null, so getRowType returns
 * null unless a subclass sets it.
 */
package kd.bos.flydb.core.rel;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataType;

public abstract class SingleRel implements RelNode {
    protected RelNode input;
    protected DataType type;

    public SingleRel(RelNode input) {
        this.input = input;
    }

    public SingleRel(RelNode input, DataType type) {
        this.input = input;
        this.type = type;
    }

    @Override
    public RelNode getInput(int i) {
        // Only index 0 exists and any other index throws; index 0 returns the input even when it
        // is null.
        if (i != 0) {
            throw Exceptions.of(ErrorCode.Unexpected);
        }
        return input;
    }

    @Override
    public List<RelNode> getInputList() {
        // A missing input yields an empty list, so code walking the tree sees no children here.
        if (input == null) {
            return Collections.emptyList();
        }
        // Returns a fresh mutable list on each call; changing it does not change the input field.
        return Lists.newArrayList(this.input);
    }

    @Override
    public DataType getRowType() {
        return type;
    }

    @Override
    public void replaceInput(int i, RelNode input) {
        // Index 0 replaces the input in place; other indexes throw.
        if (i == 0) {
            this.input = input;
            return;
        }
        throw Exceptions.of(ErrorCode.Unexpected);
    }

}

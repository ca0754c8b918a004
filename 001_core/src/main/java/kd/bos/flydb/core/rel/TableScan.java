/*
 * Leaf plan node that reads a table; its row type is the table's data type. isAllow asks the table
 * whether a given scan tag, such as FILTER or LIMIT, is permitted on this scan.
 */
package kd.bos.flydb.core.rel;

import java.util.Collections;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.sql.type.DataType;

public class TableScan implements RelNode {
    public final Table table;

    public TableScan(Table table) {
        this.table = table;
    }

    @Override
    public DataType getRowType() {
        return table.getDataType();
    }

    @Override
    public RelNode getInput(int i) {
        // A scan has no inputs, so asking for any index throws.
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    @Override
    public List<RelNode> getInputList() {
        return Collections.emptyList();
    }

    @Override
    public void replaceInput(int i, RelNode input) {
        // Always throws, because there is no input slot to replace.
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    /**
     * The decision is made per tag by the table, not by the scan.
     */
    public boolean isAllow(TableScanTag tableScanTag) {
        return table.isAllowTableScanTag(tableScanTag);
    }

}

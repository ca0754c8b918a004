/*
 * Describes a table scan node that holds an index array, a filter expression and a row type. bind
 * builds a new node that shares the table, the same index array and the row type with this one,
 * and replaces only the filter with the result of BindHelp.bind.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.TableScan;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.TupleDataType;

public class BindableTableScan extends TableScan implements BindableNode {
    public final int[] index;
    public final RexNode filter;

    private final DataType type;

    public BindableTableScan(Table table, int[] index, RexNode filter, DataType type) {
        super(table);
        this.index = index;
        this.filter = filter;
        this.type = type;
    }

    public BindableTableScan(Table table, int[] index, RexNode filter, List<String> fieldNameList, List<DataType> fieldTypeList) {
        super(table);
        this.index = index;
        this.filter = filter;
        // The row type is a tuple named TableScanTuple, whose field names and field types are
        // paired by position in the two lists.
        this.type = new TupleDataType("TableScanTuple", fieldNameList, fieldTypeList);
    }

    @Override
    public BindableNode bind(Context context) {
        return
                new BindableTableScan(
                        this.table,
                        this.index,
                        BindHelp.bind(filter, context),
                        this.type);

    }

    @Override
    public DataType getRowType() {
        return type;
    }
}

/*
 * Replaces a scan of a CosmicEntityTable with a database data source. The source takes over the
 * scan and selects the scanned columns by position.
 */
package kd.bos.flydb.core.optimize.rbo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.interpreter.bind.BindableDBDataSource;
import kd.bos.flydb.core.interpreter.bind.BindableTableScan;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.schema.cosmic.CosmicEntityTable;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.util.DirectedGraph;

public class TableScan2DataSourceRule extends BaseRule {

    public TableScan2DataSourceRule() {
        super(false, new Class[]{BindableTableScan.class});
    }

    /**
     * Scans of any other table kind are rejected, so the rule is not applied to them.
     */
    @Override
    public boolean isAccept(DirectedGraph.Vertex<RelNode> matchRoot) {
        BindableTableScan tableScan = (BindableTableScan) matchRoot.getNode();
        return tableScan.table instanceof CosmicEntityTable;
    }

    @Override
    public DirectedGraph.Vertex<RelNode> apply(DirectedGraph.Vertex<RelNode> matchRoot, DirectedGraph<RelNode> graph, List<DirectedGraph.Vertex<RelNode>> path) {
        BindableTableScan tableScan = (BindableTableScan) matchRoot.getNode();
        CosmicEntityTable table = (CosmicEntityTable) tableScan.table;
        BindableDBDataSource dataSource = new BindableDBDataSource(table.getDataType());
        dataSource.pushDownFrom(tableScan);
        // Each scanned column index becomes an input reference typed from the table field at that
        // index. For example, index {2, 0} yields references to fields 2 and 0, in that order.
        List<RexNode> selectList = new ArrayList<>(tableScan.index.length);
        List<DataTypeField> dataTypeFieldList = table.getDataType().getFieldList();
        for (int i : tableScan.index) {
            selectList.add(new RexInputRef(dataTypeFieldList.get(i).getType(), i));
        }
        dataSource.pushDownSelectList(new RexNodeList(selectList));
        // A new vertex differs from the matched one, which makes Planner splice it in place of the
        // scan.
        return new DirectedGraph.Vertex<>(dataSource);
    }
}

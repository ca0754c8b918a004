/*
 * Builds one SQL scanner for each sharding table name of an entity. In each pass it collects the
 * input fields referenced by the select list and the filter, and lets the shared
 * ShardingCosmicEntity scan those properties. It then prints the select list, the FROM clause for
 * that shard's index and an optional WHERE clause into a new SqlSegmentBuilder. It also builds the
 * output tuple type from the select items' aliases and types. All scanners share one entity
 * object, so its state after each scan is reused by the printers of that same pass.
 */
package kd.bos.flydb.core.schema.cosmic.sharding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.flydb.core.rex.BaseRexNodeVisitor1;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.cosmic.IDataEntityTypeProvider;
import kd.bos.flydb.core.schema.cosmic.translate.EntityPropertyHelper;
import kd.bos.flydb.core.schema.cosmic.translate.KSQLDialectSqlPrinter;
import kd.bos.flydb.core.schema.cosmic.translate.SqlSegmentBuilder;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.TupleDataType;
import kd.bos.flydb.core.sql.util.SqlValidateUtil;
import kd.bos.xdb.tablemanager.TableName;

public class ShardingEntityScannerBuilder {
    private final List<RexNode> selectList;

    private final RexNode filter;

    private final DataType type;

    private final ShardingCosmicEntity entity;


    String[] shardingTableNames;



    public ShardingEntityScannerBuilder(List<RexNode> selectList, List<String> entityName, RexNode filter, DataType type, String[] shardingTableNames){
        this.selectList = selectList;
        this.filter = filter;
        this.type = type;
        String name = String.join(".", entityName);
        // Loading the type throws for an unknown name or for more than four parts, before any
        // scanner is built.
        IDataEntityType entityType = IDataEntityTypeProvider.get().load(entityName);

        // The assert runs only when assertions are enabled; without it, an empty array just gives
        // an empty result.
        assert shardingTableNames.length != 0;
        this.shardingTableNames = shardingTableNames;
        entity = new ShardingCosmicEntity(new EntityPropertyHelper(name, entityType));
    }

    /**
     * 构建实体的sql扫描节点
     */
    public ShardingSingleEntityScanner[] build(){
        ShardingSingleEntityScanner[] scanners = new ShardingSingleEntityScanner[this.shardingTableNames.length];
        for (int i = 0; i < shardingTableNames.length; i++) {
            // Each pass gets a fresh collector, but the inputs are the same, so every shard scans
            // the same property set.
            PropertyCollector propertyCollector = new PropertyCollector(type);
            for(RexNode rexNode : selectList){
                rexNode.accept(propertyCollector);
            }
            // 过滤条件也需要进行收集, 最终也要放在sql里面
            if(filter != null){
                filter.accept(propertyCollector);
            }
            // 实体进行属性处理
            entity.scan(propertyCollector.getPropertyList());

            SqlSegmentBuilder sqlSegmentBuilder = new SqlSegmentBuilder();
            sqlSegmentBuilder.selectList.newSegment(false);
            KSQLDialectSqlPrinter selectListPrinter = new KSQLDialectSqlPrinter(sqlSegmentBuilder.selectList, SqlSegmentBuilder.Clause.SELECT_LIST, entity);
            // 收集查询结果的列名称和类型
            List<String> outFieldNameList = new ArrayList<>(selectList.size());
            List<DataType> outFieldTypeList = new ArrayList<>(selectList.size());
            int ordinal = 0;
            for(RexNode item : selectList){
                item.accept(selectListPrinter);
                // A comma follows each item, and the last one is removed afterwards; e.g. "a,b,"
                // becomes "a,b".
                selectListPrinter.printKeyword(",");
                // The ordinal lets getAlias name an item by its position when no alias can be
                // derived from it.
                outFieldNameList.add(SqlValidateUtil.getAlias(type, item, ordinal));
                outFieldTypeList.add(item.getType());
                ordinal++;
            }
            // 去除最后面一个,
            selectListPrinter.deleteLastChar();

            // from
            sqlSegmentBuilder.from.newSegment(false);
            // The shard index is parsed from this pass's table name, so scanner i reads only shard
            // i's tables.
            entity.printFromShardingTable(sqlSegmentBuilder.from, TableName.of(shardingTableNames[i]).getShardingIndex());

            if(filter != null) {
                KSQLDialectSqlPrinter wherePrinter = new KSQLDialectSqlPrinter(sqlSegmentBuilder.where, SqlSegmentBuilder.Clause.WHERE, entity);
                sqlSegmentBuilder.where.newSegment(false);
                filter.accept(wherePrinter);
            }

            // Names and types were added in select-list order, so the tuple's columns match the
            // printed SELECT list.
            DataType outType = new TupleDataType("ScannerTuple", outFieldNameList, outFieldTypeList);
            // The route key is read from the shared entity after this pass's scan.
            scanners[i] = new ShardingSingleEntityScanner(entity.getRouteKey(), outType, true, sqlSegmentBuilder);
        }

        return scanners;
    }

    /**
     * Records the index of every RexInputRef visited. The HashSet keeps each index once, and its
     * iteration order, not the visit order, sets the property order.
     */
    private static class PropertyCollector extends BaseRexNodeVisitor1{
        private final Set<Integer> indexes = new HashSet<>();
        private final DataType type;
        public PropertyCollector(DataType type) {

            this.type = type;
        }
        @Override
        public void visitRexInputRef(RexInputRef inputRef) {
            indexes.add(inputRef.getIndex());
        }

        public List<String> getPropertyList(){
            List<String> propertyNameList = new ArrayList<>(indexes.size());
            List<DataTypeField> fieldList = type.getFieldList();
            // Indexes refer to the input row type. For example, fields [id, name, amount] with
            // references $2, $0 and $2 give id and amount, once each. An index beyond the field
            // list throws.
            for(Integer index : indexes){
                propertyNameList.add(fieldList.get(index).getName());
            }
            return propertyNameList;
        }
    }
}

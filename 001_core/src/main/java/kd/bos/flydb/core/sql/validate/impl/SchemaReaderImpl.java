/*
 * Maps a multi-part table name to a Table. It first tries the name with its first segment as the
 * schema, then the same name prefixed with the current schema from the context. If both fail and
 * the name is the inner virtual table name, it builds that table from the entry the optimizer
 * stored for the node set through setSqlNode.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.schema.Schema;
import kd.bos.flydb.core.schema.SchemaFactory;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.virtual.InnerVirtualTable;
import kd.bos.flydb.core.schema.virtual.InnerVirtualTableInfo;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SchemaReader;
import kd.bos.flydb.core.util.SchemaUtils;

public class SchemaReaderImpl implements SchemaReader {

    private final SchemaFactory schemaFactory;

    /**
     * Key into the optimizer's virtual-table map; it must be set before resolving the virtual
     * table name, or that name fails as TableNotExist.
     */
    private SqlNode sqlNode;

    public SchemaReaderImpl(SchemaFactory schemaFactory) {
        this.schemaFactory = schemaFactory;
    }

    private Table getTable(List<String> names) {
        //单段名称不在此处解析，由调用方补上当前Schema后再查
        if (names.size() == 1) {
            // A single name has no schema segment, so it yields null and resolvedTable retries
            // with the current schema in front.
            return null;
        }

        Schema schema;
        try {
            //尝试从整个Schema下获取 a.b.c
            schema = schemaFactory.getSchema(names.get(0));
        } catch (CoreException coreException) {
            // Only a missing schema is treated as "not found"; any other CoreException from the
            // factory propagates.
            if(coreException.getVendorCode() == ErrorCode.SchemaNotExist.vendorCode) return null;
            throw coreException;
        }
        if (schema == null) {
            return null;
        } else {
            return schema.getTable(names.subList(1, names.size()));
        }
    }

    @Override
    public Table resolvedTable(List<String> names) {
        List<String> candidate = new ArrayList<>(names);
        //先完整查询，如果为空则获取当前Schema下的同名 候选集 [a.b.c，a]
        Table table = getTable(candidate);
        if (table == null) {
            candidate.clear();
            //再完整查询
            candidate.add(SchemaUtils.getCurrentSchemaOnContext());
            candidate.addAll(names);
            table = getTable(candidate);
        }
        if (table == null) {
            String tableName = String.join(".", names);
            //如果是内部虚拟表，通过构建SqlValidatorNamespace的方式，临时构建一个内部虚拟表节点
            if(tableName.equals(InnerVirtualTableInfo.VIRTUAL_TABLE_NAME)){
                Map<SqlNode, InnerVirtualTableInfo> sqlNodeInnerVirtualTableMap = SqlNodeOptimizer.instance.getSqlNodeInnerVirtualTableInfoMap();
                if(sqlNode!=null){
                    // remove, not get, so a node's virtual-table entry is consumed by the first
                    // resolution. This table is returned without validate being called.
                    InnerVirtualTableInfo innerVirtualTableInfo = sqlNodeInnerVirtualTableMap.remove(sqlNode);
                    if(innerVirtualTableInfo!=null){
                        return new InnerVirtualTable(tableName, innerVirtualTableInfo.getDataType(),innerVirtualTableInfo.getInNodeList());
                    }
                }
            }
            throw Exceptions.of(ErrorCode.TableNotExist, tableName);
        }
        table.validate();
        return table;
    }

    @Override
    public void setSqlNode(SqlNode sqlNode) {
        this.sqlNode = sqlNode;
    }
}

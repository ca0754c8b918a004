/*
 * Turns the literal list of an IN expression into a one-column table whose rows can be scanned.
 * The constructor wraps the given element type in a tuple type named after the table, with one
 * column named VIRTUAL_TABLE_COLUMN_NAME. createScanner then takes the value of each list element,
 * treated as a SqlLiteral, as a row of one value, and gives those rows and the tuple type to
 * InnerScanner.
 */
package kd.bos.flydb.core.schema.virtual;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.flydb.core.rel.TableScanTag;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.metadata.ColumnInfo;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.TupleDataType;

/**
 * virtual table holding the literal values of an IN list in an expression
 * eg: select * from table where id in (1,2,3,4,5)
 * <p>
 * when execute this sql,virtual table structure is :
 * -----------------------
 * |  $expr_inner_field$ |
 * |---------------------|
 * |          1          |
 * |          2          |
 * |          3          |
 * |          4          |
 * |          5          |
 * |---------------------|
 */
public class InnerVirtualTable implements Table {
    private String tableName;
    private DataType dataType;
    private SqlNodeList inNodeList;

    public InnerVirtualTable(
            String tableName,
            DataType dataType,
            SqlNodeList list
    ) {
        this.tableName = tableName;
        this.dataType = new TupleDataType(tableName,
                Lists.newArrayList(InnerVirtualTableInfo.VIRTUAL_TABLE_COLUMN_NAME),
                Lists.newArrayList(dataType));

        // This check runs only when assertions are enabled. Without them an empty list is accepted
        // and yields a table with no rows.
        assert list.size() != 0 : "SqlNodeList do not has list node.";
        this.inNodeList = list;
    }

    @Override
    public List<String> getName() {
        // Builds a new one-element list on every call.
        return Lists.newArrayList(this.tableName);
    }

    @Override
    public List<String> fullyQualityName() {
        return Lists.newArrayList(this.tableName);
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public DataType getObjectRelationDataType() {
        return null;
    }

    @Override
    public Scanner createScanner(int[] project, RexNode filter) {
        // Rows are built anew for each scanner, and project and filter are ignored. For IN (1,2,3)
        // this gives the rows {1}, {2} and {3}.
        return new InnerScanner(
                this.inNodeList.stream().map(item -> new Object[]{
                        item.cast(SqlLiteral.class).getValue()
                }).collect(Collectors.toList()),
                this.dataType);
    }

    @Override
    public List<ColumnInfo> getColumnInfos() {
        List<DataTypeField> dataTypeFields = getDataType().getFieldList();

        List<ColumnInfo> infos = new ArrayList<>(dataTypeFields.size());

        // Makes one ColumnInfo per tuple field, which here is only the IN column. The sequence is
        // the field index as text, the name and alias are both the field name, and the type is the
        // name of the type-name constant.
        for (int i = 0; i < dataTypeFields.size(); i++) {
            DataTypeField field = dataTypeFields.get(i);

            ColumnInfo info = new ColumnInfo();
            info.setColumnSeq(String.valueOf(field.getIndex()));
            info.setColumnName(field.getName());
            info.setColumnAlias(field.getName());
            info.setColumnType(field.getType().getTypeName().name());

            infos.add(info);
        }

        return infos;
    }

    @Override
    public FormAttribute getFormAttribute() {
        return FormAttribute.dummyFormAttribute();
    }

    @Override
    public boolean isAllowTableScanTag(TableScanTag tableScanTag) {
        return false;
    }

    @Override
    public void validate() {

    }

    private static class InnerScanner implements Scanner {
        List<Object[]> scans;
        DataType dataType;

        public InnerScanner(List<Object[]> scans, DataType dataType) {
            this.scans = scans;
            this.dataType = dataType;
        }

        @Override
        public Iterable<Object[]> scan() {
            // Returns the prepared row list as it is on each call, until close runs.
            return scans;
        }

        @Override
        public DataType getRowType() {
            return dataType;
        }

        @Override
        public void close() {
            // Drops the reference instead of clearing the list. Each createScanner call builds its
            // own list, so no other scanner holds it.
            if (scans != null) {
                scans = null;
            }
        }
    }
}

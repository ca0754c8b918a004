/*
 * Serializable table contract covering the plain and schema-qualified names, the row type, scanner
 * creation for a column projection and filter, column metadata, form attributes and validation.
 */
package kd.bos.flydb.core.schema;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.flydb.core.rel.TableScanTag;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.metadata.ColumnInfo;
import kd.bos.flydb.core.sql.type.DataType;

public interface Table extends Serializable {

    /**
     * 表名
     */
    List<String> getName();

    List<String> fullyQualityName();

    /**
     * 表字段信息
     */
    DataType getDataType();

    DataType getObjectRelationDataType();

    Scanner createScanner(int[] project, RexNode filter);

    /**
     * This default returns a one-element array built from createScanner and ignores entityType.
     * Implementations may return several scanners instead, as CosmicEntityTable does for sharded
     * tables.
     */
    default Scanner[] createScanners(int[] project, RexNode filter, IDataEntityType entityType){
        return Collections.singletonList(createScanner(project, filter)).toArray(new Scanner[0]);
    }

    List<ColumnInfo> getColumnInfos();

    FormAttribute getFormAttribute();

    boolean isAllowTableScanTag(TableScanTag tableScanTag);

    void validate();
}

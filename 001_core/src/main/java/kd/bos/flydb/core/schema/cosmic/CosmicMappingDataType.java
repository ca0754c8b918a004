/*
 * A BasicDataType subclass that only forwards id, SQL type name, precision and scale to its parent
 * constructor.
 */
package kd.bos.flydb.core.schema.cosmic;

import kd.bos.flydb.core.sql.type.BasicDataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;

public class CosmicMappingDataType extends BasicDataType {
    public CosmicMappingDataType(String id, SqlTypeName typeName, int precision, int scale) {
        super(id, typeName, precision, scale);
    }
}

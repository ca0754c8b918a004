/*
 * Factory for CosmicMappingDataType instances labelled with a CosmicDataTypeEnum name. The entry,
 * sub-entry and both multilingual types are fixed to STRING and held as shared static instances,
 * so every call returns the same object. Base data, multiple base data and parent reference take
 * the SQL type from the caller and build a new instance on each call.
 */
package kd.bos.flydb.core.schema.cosmic;

import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;

public class CosmicDataTypes {

    /**
     * Identity of these shared instances is stable, so two calls to the same create method return
     * objects that compare equal by reference.
     */
    private static final CosmicMappingDataType multipleLanguage = new CosmicMappingDataType(
            CosmicDataTypeEnum.MULTIPLE_LANGUAGE.name(), SqlTypeName.STRING, -1, -1);

    private static final CosmicMappingDataType commonMultipleLanguage = new CosmicMappingDataType(
            CosmicDataTypeEnum.COMMON_MULTIPLE_LANGUAGE.name(), SqlTypeName.STRING, -1, -1);

    private static final CosmicMappingDataType entry = new CosmicMappingDataType(CosmicDataTypeEnum.ENTRY.name(),
            SqlTypeName.STRING, -1, -1);
    private static final CosmicMappingDataType subEntry = new CosmicMappingDataType(CosmicDataTypeEnum.SUBENTY.name(),
            SqlTypeName.STRING, -1, -1);

    public static DataType createEntry() {
        return entry;
    }

    public static DataType createSubEntry() {
        return subEntry;
    }

    public static DataType createMultipleLanguage() {
        return multipleLanguage;
    }

    public static DataType createCommonMultipleLanguage() {
        return commonMultipleLanguage;
    }

    public static DataType createBaseData(SqlTypeName sqlTypeName) {
        return new CosmicMappingDataType(CosmicDataTypeEnum.BASE_DATA.name(), sqlTypeName, -1, -1);
    }

    public static DataType createMultipleBaseData(SqlTypeName sqlTypeName) {
        return new CosmicMappingDataType(CosmicDataTypeEnum.MULTIPLE_BASE_DATA.name(), sqlTypeName, -1, -1);
    }

    /**
     * The only factory here that passes 1 rather than -1 as the last constructor argument; the
     * other arguments follow the same pattern as base data.
     */
    public static DataType createParentReference(SqlTypeName sqlTypeName) {
        return new CosmicMappingDataType(CosmicDataTypeEnum.PARENT_REFERENCE.name(), sqlTypeName, -1, 1);
    }
}

/*
 * Categories of entity fields, with two preset groups and a membership test.
 */
package kd.bos.flydb.core.schema.cosmic;

public enum CosmicDataTypeEnum {

    ENTRY,
    SUBENTY,
    COMMON_MULTIPLE_LANGUAGE,
    MULTIPLE_LANGUAGE,
    BASE_DATA,
    MULTIPLE_BASE_DATA,
    PARENT_REFERENCE,

    BASIC;

    /**
     * OneToOne groups base data with plain fields; GLang groups both multilingual kinds.
     */
    public static final CosmicDataTypeEnum[] OneToOne = new CosmicDataTypeEnum[]{BASE_DATA, BASIC};

    public static final CosmicDataTypeEnum[] GLang = new CosmicDataTypeEnum[]{MULTIPLE_LANGUAGE,
        COMMON_MULTIPLE_LANGUAGE};

    /**
     * Linear identity scan over the array. For example, BASE_DATA.isBelongTo(OneToOne) is true
     * while ENTRY.isBelongTo(OneToOne) is false, and an empty array always gives false.
     */
    public boolean isBelongTo(CosmicDataTypeEnum[] types) {
        for (CosmicDataTypeEnum type : types) {
            if (this == type) {
                return true;
            }
        }
        return false;
    }
}

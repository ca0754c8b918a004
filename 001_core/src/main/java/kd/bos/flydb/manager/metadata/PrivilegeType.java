package kd.bos.flydb.manager.metadata;

/**
 * What a user may do on a schema: connect from a JDBC client, read its metadata, read its data.
 */
public enum PrivilegeType {

    JDBC_CONNECT,
    DICT_SELECT,
    DATA_SELECT;

    /**
     * Returns a copy, so changing the result doesn't change the caller's array.
     */
    public static PrivilegeType[] of(PrivilegeType... types) {
        return types.clone();
    }
}

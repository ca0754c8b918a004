/*
 * Groups SQL type names into broad categories; isBelongTo checks membership in a set such as
 * COMPARISON.
 */
package kd.bos.flydb.core.sql.type;

import java.io.Serializable;

public enum SqlTypeCategory implements Serializable {
    STRING,
    NUMBER,
    DATE,
    COMPLEX,
    BOOLEAN,
    NULL,
    UNKNOWN;

    public static final SqlTypeCategory[] COMPARISON = {STRING, NUMBER, DATE};

    /**
     * This is a linear scan, and an empty array gives false.
     */
    public boolean isBelongTo(SqlTypeCategory[] categories) {
        for (SqlTypeCategory category : categories) {
            if (this == category) {
                return true;
            }
        }
        return false;
    }
}

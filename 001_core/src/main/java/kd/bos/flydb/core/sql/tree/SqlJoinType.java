/*
 * Join kinds a join can take: inner, left, right, full, and cross (Cartesian).
 */
package kd.bos.flydb.core.sql.tree;

public enum SqlJoinType implements EnumerationSymbol {
    /**
     * 内连接
     */
    INNER,

    /**
     * 左连接
     */
    LEFT,

    /**
     * 右连接
     */
    RIGHT,

    /**
     * 全连接
     */
    FULL,

    /**
     * 笛卡尔连接
     */
    CROSS
}

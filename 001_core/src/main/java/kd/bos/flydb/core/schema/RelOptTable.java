package kd.bos.flydb.core.schema;

/**
 * 逻辑表
 */
public interface RelOptTable {
}

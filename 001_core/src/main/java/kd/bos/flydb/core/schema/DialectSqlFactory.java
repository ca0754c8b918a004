/*
 * Empty interface with no members; Schema hands out an instance through getDialectSqlFactory.
 */
package kd.bos.flydb.core.schema;

public interface DialectSqlFactory {

}

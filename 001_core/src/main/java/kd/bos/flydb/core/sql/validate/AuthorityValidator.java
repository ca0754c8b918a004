/*
 * Declares privilege checks on a schema named at three levels of detail, from implicit to catalog
 * plus schema, and a check over several tables within one schema.
 */
package kd.bos.flydb.core.sql.validate;

import java.util.List;

import kd.bos.flydb.manager.metadata.PrivilegeType;

public interface AuthorityValidator {
    void validateSchema(PrivilegeType[] requiredPrivilege);
    void validateSchema(String schema, PrivilegeType[] requiredPrivilege);
    void validateSchema(String catalog, String schema, PrivilegeType[] requiredPrivilege);
    void validateTable(String databaseName, String schemaName, List<String> tableNames);
}

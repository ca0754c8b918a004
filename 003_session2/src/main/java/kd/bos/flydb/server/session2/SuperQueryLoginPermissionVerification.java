/*
 * Answers each check by creating a new SuperQueryService and passing the user id, privileges,
 * database and schema to it unchanged.
 */
package kd.bos.flydb.server.session2;

import kd.bos.flydb.manager.SuperQueryService;
import kd.bos.flydb.manager.metadata.PrivilegeType;

/**
 * Asks the manager's privilege tables through SuperQueryService.
 */
public class SuperQueryLoginPermissionVerification implements LoginPermissionVerification {

    @Override
    public boolean check(long userId, PrivilegeType[] privileges, String database, String schema) {
        return SuperQueryService.create().check(userId, privileges, database, schema);
    }
}

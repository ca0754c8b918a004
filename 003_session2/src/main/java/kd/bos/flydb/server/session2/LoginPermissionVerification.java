package kd.bos.flydb.server.session2;

import kd.bos.flydb.manager.metadata.PrivilegeType;

/**
 * Decides whether a user may open a session on a schema with the given privileges.
 */
public interface LoginPermissionVerification {

    /**
     * A refusal reaches the caller of openSession as ErrorCode.SchemaNotExist, per
     * SessionManagerTest.
     */
    boolean check(long userId, PrivilegeType[] privileges, String database, String schema);
}

/*
 * Checks schema privileges and table existence through SuperQueryService, taking the user from the
 * session context given by Contexts.get(). The three validateSchema variants differ only in where
 * the database and schema names come from: both from the context, the schema passed in, or both
 * passed in. A denied check is reported as SchemaNotExist with the names that were checked.
 * validateTable checks only that tables exist, not privileges.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.sql.validate.AuthorityValidator;
import kd.bos.flydb.manager.SuperQueryService;
import kd.bos.flydb.manager.metadata.PrivilegeType;

public class AuthorityValidatorImpl implements AuthorityValidator {

    /**
     * The service is obtained once per validator instance and used by every check.
     */
    private final SuperQueryService manager = SuperQueryService.create();

    @Override
    public void validateSchema(PrivilegeType[] requiredPrivilege) {
        Context context = Contexts.get();
        boolean granted = manager.check(context.getCurrentUserId(), requiredPrivilege,
                context.getCurrentDatabase(), context.getCurrentSchema());
        if (!granted) {
            throw Exceptions.of(ErrorCode.SchemaNotExist,
                    context.getCurrentDatabase(),
                    context.getCurrentSchema());
        }
    }

    @Override
    public void validateSchema(String schemaName, PrivilegeType[] requiredPrivilege) {
        Context context = Contexts.get();
        boolean granted = manager.check(context.getCurrentUserId(), requiredPrivilege,
                context.getCurrentDatabase(), schemaName);
        if (!granted) {
            throw Exceptions.of(ErrorCode.SchemaNotExist,
                    context.getCurrentDatabase(),
                    schemaName);
        }
    }

    @Override
    public void validateSchema(String databaseName, String schemaName, PrivilegeType[] requiredPrivilege) {
        Context context = Contexts.get();
        boolean granted = manager.check(context.getCurrentUserId(), requiredPrivilege,
                databaseName, schemaName);
        if (!granted) {
            throw Exceptions.of(ErrorCode.SchemaNotExist,
                    databaseName,
                    schemaName);
        }
    }

    @Override
    public void validateTable(String databaseName, String schemaName, List<String> tableNames) {
        // A null or empty list raises Unexpected1 before any lookup.
        if (tableNames == null || tableNames.isEmpty()) {
            throw Exceptions.of(ErrorCode.Unexpected1, "table name is null or empty");
        }

        // Tables are checked in order, and the first missing one stops the loop; it is reported as
        // database.schema.table, e.g. db.s.t1.
        for (String tableName : tableNames) {
            boolean exist = manager.exist(databaseName, schemaName, tableName);
            if (!exist) {
                throw Exceptions.of(ErrorCode.TableNotExist,
                        databaseName + '.' + schemaName + '.' + tableName);
            }
        }

    }
}

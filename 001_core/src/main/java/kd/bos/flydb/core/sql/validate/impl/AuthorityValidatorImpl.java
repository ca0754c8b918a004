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

    private final SuperQueryService manager = SuperQueryService.create();

    @Override
    public void validateSchema(PrivilegeType[] egiesType) {
        // Checks privileges on the current database and schema of the caller's context.
        Context context = Contexts.get();
        boolean check = manager.check(context.getCurrentUserId(), egiesType,
                context.getCurrentDatabase(), context.getCurrentSchema());
        // A missing privilege is reported as a missing schema, so callers see the same error
        // either way.
        if (!check) {
            throw Exceptions.of(ErrorCode.SchemaNotExist,
                    context.getCurrentDatabase(),
                    context.getCurrentSchema());
        }
    }

    @Override
    public void validateSchema(String schemaName, PrivilegeType[] egiesType) {
        Context context = Contexts.get();
        boolean check = manager.check(context.getCurrentUserId(), egiesType,
                context.getCurrentDatabase(), schemaName);
        if (!check) {
            throw Exceptions.of(ErrorCode.SchemaNotExist,
                    context.getCurrentDatabase(),
                    schemaName);
        }
    }

    @Override
    public void validateSchema(String databaseName, String schemaName, PrivilegeType[] egiesType) {
        Context context = Contexts.get();
        boolean check = manager.check(context.getCurrentUserId(), egiesType,
                databaseName, schemaName);
        if (!check) {
            throw Exceptions.of(ErrorCode.SchemaNotExist,
                    databaseName,
                    schemaName);
        }
    }

    @Override
    public void validateTable(String databaseName, String schemaName, List<String> tableName) {
        // A null or empty list is rejected up front rather than passing with nothing checked.
        if (tableName == null || tableName.isEmpty()) {
            throw Exceptions.of(ErrorCode.Unexpected1, "table name is null or empty");
        }

        // Stops at the first missing table and names it as database.schema.table.
        for (String s : tableName) {
            boolean exist = manager.exist(databaseName, schemaName, s);
            if (!exist) {
                throw Exceptions.of(ErrorCode.TableNotExist,
                        databaseName + '.' + schemaName + '.' + s);
            }
        }

    }
}

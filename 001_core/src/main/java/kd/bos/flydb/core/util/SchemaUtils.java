/*
 * Returns the current schema name from the context that Contexts.get gives. It fails with
 * Unexpected1 if there is no context, and with NoSchemaSelected if the name is null or empty.
 */
package kd.bos.flydb.core.util;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;

public final class SchemaUtils {

    private SchemaUtils() {
    }


    public static String getCurrentSchemaOnContext() {
        Context context = Contexts.get();
        if (context == null) {
            throw Exceptions.of(ErrorCode.Unexpected1, "miss context");
        }
        String schema = context.getCurrentSchema();
        if (schema == null || schema.isEmpty()) {
            // 没有选择Schema就进行操作
            throw Exceptions.of(ErrorCode.NoSchemaSelected);
        }
        return schema;
    }
}

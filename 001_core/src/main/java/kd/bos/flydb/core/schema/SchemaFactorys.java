/*
 * Non-instantiable helper that builds a SchemaFactory reflectively from a class name, using its
 * public no-argument constructor.
 */
package kd.bos.flydb.core.schema;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;

public final class SchemaFactorys {

    private SchemaFactorys() {
    }

    public static SchemaFactory newInstance(String className) {
        try {
            // Class loading, access and instantiation failures become
            // ServerError_SchemaFactoryCreateFail carrying the cause's message. A class that does
            // not implement SchemaFactory instead fails at the cast.
            return (SchemaFactory) Class.forName(className).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw Exceptions.of(ErrorCode.ServerError_SchemaFactoryCreateFail, e.getMessage());
        }
    }
}

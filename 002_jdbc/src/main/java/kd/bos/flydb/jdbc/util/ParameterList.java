/*
 * Holds one slot per placeholder, filled by set and read by QueryWithParametersPacket, which
 * treats a null slot as unset.
 */
package kd.bos.flydb.jdbc.util;

import java.sql.SQLException;
import java.util.Arrays;

import kd.bos.flydb.jdbc.exception.ErrorCode;
import kd.bos.flydb.jdbc.exception.Exceptions;
import kd.bos.flydb.jdbc.util.parameter.Parameter;

/**
 * The values bound to a statement's placeholders; slot i holds JDBC index i + 1, null while unset.
 */
public class ParameterList {

    private final Parameter<?>[] parameters;

    public ParameterList(int size) {
        parameters = new Parameter<?>[size];
    }

    /**
     * index is 0-based, but the error reports index + 1 to match JDBC numbering; for example,
     * index 3 on a list of size 3 reports "Wrong parameter index 4".
     */
    public void set(int index, Parameter<?> parameter) throws SQLException {
        if (index < 0 || index >= parameters.length) {
            throw Exceptions.newSQLException(ErrorCode.ClientError_WrongParameterIndex, index + 1);
        }
        parameters[index] = parameter;
    }

    public Parameter<?> get(int index) {
        return parameters[index];
    }

    public int size() {
        return parameters.length;
    }

    public void clear() {
        Arrays.fill(parameters, null);
    }
}

/*
 * Builds the SQLExceptions the driver throws in three ways: from an ErrorCode whose pattern is
 * filled with the arguments, from a plain message for unsupported features, or by wrapping another
 * exception.
 */
package kd.bos.flydb.jdbc.exception;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public final class Exceptions {

    private Exceptions() {
    }

    public static SQLException newSQLException(ErrorCode code, Object... args) {
        return new SQLException(String.format(code.message, args), code.sqlState);
    }

    public static SQLException newSQLException(ErrorCode code, Throwable cause, Object... args) {
        return new SQLException(String.format(code.message, args), code.sqlState, cause);
    }

    public static SQLFeatureNotSupportedException newUnsupportedFeature(String message) {
        return new SQLFeatureNotSupportedException(message, "0A000");
    }

    /** An SQLException is returned as it is, so its SQLState and type survive. */
    public static SQLException wrap(Exception e) {
        if (e instanceof SQLException) return (SQLException) e;
        // A null message falls back to toString, which includes the class name. The general state
        // HY000 is used for anything that is not already an SQLException.
        return new SQLException(e.getMessage() != null ? e.getMessage() : e.toString(), "HY000", e);
    }
}

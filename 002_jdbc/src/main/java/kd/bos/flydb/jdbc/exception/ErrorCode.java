/*
 * Lists the driver's own failures, each pairing a five-character SQLState with a String.format
 * pattern. Exceptions fills the pattern's %s slots from its arguments and builds the SQLException.
 */
package kd.bos.flydb.jdbc.exception;

/**
 * The driver's own errors: SQLState and message format.
 */
public enum ErrorCode {
    /**
     * Several constants share SQLState HY010 or 07009, and only the message text tells them apart.
     */
    ClientError_GetMetaDataBeforeQuery("HY010", "getMetaData() needs a prior executeQuery() with a row result"),
    ClientError_WrongParameterIndex("07009", "Wrong parameter index %s"),
    ClientError_UnwrapFail("HY000", "Cannot unwrap to %s"),
    ClientError_ParameterNotSet("07001", "No value set for parameter %s"),
    ClientError_StatementClosed("HY010", "Statement is closed"),
    ClientError_ConnectionClosed("08003", "Connection is closed"),
    ClientError_ResultSetClosed("HY010", "ResultSet is closed"),
    ClientError_InvalidColumnIndex("07009", "Invalid column index %s"),
    ClientError_ColumnNotFound("42S22", "Column '%s' not found"),
    ClientError_NoCurrentRow("24000", "No current row"),
    ClientError_ConvertFail("22018", "Cannot convert [%s] to %s"),
    ClientError_BadUrl("08001", "Bad URL %s, expected jdbc:flydb://host:port[/schema]"),
    ClientError_IO("08S01", "Communication failure: %s");

    /**
     * Package-private. Because message is used as a String.format pattern, a literal percent sign
     * in it must be written %%.
     */
    final String sqlState;
    final String message;

    ErrorCode(String sqlState, String message) {
        this.sqlState = sqlState;
        this.message = message;
    }
}

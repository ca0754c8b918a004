/*
 * Turns a jdbc URL plus Properties into an open connection. connect splits the URL into host,
 * port, optional schema and query pairs, and merges the caller's Properties over those pairs. It
 * then sends a ConnectPacket through Client.connect and wraps the resulting Client, with the
 * database, schema and fetch size, in a FlyDBConnection. The static block registers one instance
 * with DriverManager when the class loads, so DriverManager.getConnection can find it.
 */
package kd.bos.flydb.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import kd.bos.flydb.jdbc.client.Client;
import kd.bos.flydb.jdbc.exception.ErrorCode;
import kd.bos.flydb.jdbc.exception.Exceptions;
import kd.bos.flydb.jdbc.packet.client.ConnectPacket;

/**
 * The driver for URLs {@code jdbc:flydb://host:port[/schema][?key=value&...]}. Properties, from
 * the Properties or the URL: {@code user} (the numeric user id), {@code database},
 * {@code accountId}, {@code tenantId}, {@code fetchSize} (rows per server page, 0 for the
 * server's default), {@code connectTimeout} (milliseconds, 0 for none).
 */
public class FlyDBDriver implements Driver {

    /**
     * acceptsURL checks only this prefix; the "//" that must follow it is checked in connect.
     */
    public static final String URL_PREFIX = "jdbc:flydb:";

    static {
        try {
            // Registration runs once per class load; a failure becomes an
            // ExceptionInInitializerError, and the class cannot be used after that.
            DriverManager.registerDriver(new FlyDBDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null instead of throwing lets DriverManager go on to other registered drivers.
        if (!acceptsURL(url)) return null;
        String rest = url.substring(URL_PREFIX.length());
        if (!rest.startsWith("//")) throw Exceptions.newSQLException(ErrorCode.ClientError_BadUrl, url);
        rest = rest.substring(2);
        Properties props = new Properties();
        int question = rest.indexOf('?');
        if (question >= 0) {
            // Each pair splits at its first '='. Pairs with no '=' or an empty key are skipped,
            // and a later duplicate replaces an earlier one: "?user=7&fetchSize=500" gives user 7
            // and fetchSize 500.
            for (String pair : rest.substring(question + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) props.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
            rest = rest.substring(0, question);
        }
        // This is added after the query pairs, so a key given in both places takes its value from
        // info.
        if (info != null) props.putAll(info);
        int slash = rest.indexOf('/');
        // "h:9000/s1" gives schema s1. With no slash, or only a trailing one as in "h:9000/", the
        // schema property is used, which is null when absent.
        String schema = slash < 0 || slash == rest.length() - 1 ? props.getProperty("schema") : rest.substring(slash + 1);
        String hostPort = slash < 0 ? rest : rest.substring(0, slash);
        // The port follows the last colon: "db:26000" gives host "db" and port 26000.
        int colon = hostPort.lastIndexOf(':');
        int port;
        try {
            port = Integer.parseInt(hostPort.substring(colon + 1));
        } catch (RuntimeException e) {
            port = -1;
        }
        // A colon at 0 means an empty host and -1 means no port; the port must lie in 1..65535.
        if (colon <= 0 || port <= 0 || port > 65535) throw Exceptions.newSQLException(ErrorCode.ClientError_BadUrl, url);
        String database = props.getProperty("database");
        // user is read as a number and is 0 when missing; the client name sent is "JDBC " followed
        // by the local user.name property.
        ConnectPacket packet = new ConnectPacket(database, schema, number(props, "user"), props.getProperty("accountId"),
                props.getProperty("tenantId"), "JDBC " + System.getProperty("user.name"));
        // A missing connectTimeout reads as 0, which Socket.connect takes as no timeout.
        Client client = Client.connect(hostPort.substring(0, colon), port, (int) number(props, "connectTimeout"), packet);
        return new FlyDBConnection(client, database, schema, (int) number(props, "fetchSize"));
    }

    /**
     * A missing or empty value reads as 0. Other values are trimmed and parsed, and text such as
     * "abc" fails with ConvertFail naming both the value and the key.
     */
    private static long number(Properties props, String key) throws SQLException {
        String value = props.getProperty(key);
        try {
            return value == null || value.isEmpty() ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw Exceptions.newSQLException(ErrorCode.ClientError_ConvertFail, e, value, key);
        }
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // No property hints are offered; the keys that matter are the ones read in connect.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw Exceptions.newUnsupportedFeature("Unsupported getParentLogger()");
    }
}

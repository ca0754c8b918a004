package kd.bos.flydb.jdbc.util.encode;

import java.util.Calendar;

/**
 * Turns a bound parameter value into the text sent on the wire (client side) and that text back
 * into the value the engine binds (server side). Each encoder has its own tag; tag 0 means SQL
 * NULL and has no encoder.
 */
public interface Encoder<T> {

    /**
     * Must equal the encoder's index in QueryWithParametersPacket's table, and is never 0, which
     * means SQL NULL.
     */
    byte tag();

    /** The wire text of a non-null value; cal, when not null, gives the zone of date fields. */
    String encode(T value, Calendar cal);

    /** The server value for the wire text: only types the engine's parameter binding accepts. */
    Object decode(String text);
}

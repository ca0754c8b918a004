package kd.bos.flydb.server.serialize;

import java.io.IOException;

/**
 * Turns an object into bytes and back.
 */
public interface Serialize {

    byte[] write(Object value) throws IOException;

    /**
     * Returns the object write was given, as an Object for the caller to cast.
     */
    Object read(byte[] bytes) throws IOException;
}

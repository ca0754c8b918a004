package kd.bos.flydb.server.core;

import java.util.UUID;

/**
 * Ids of sessions, statements and result sets; they key state shared in Redis by every node, so
 * they are random UUIDs.
 */
public final class Ids {

    private Ids() {
    }

    public static String createId() {
        // Dashes are removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}

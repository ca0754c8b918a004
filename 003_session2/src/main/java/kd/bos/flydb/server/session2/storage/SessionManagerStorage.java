/*
 * Registry of session ids: register, unregister, test membership and list them.
 */
package kd.bos.flydb.server.session2.storage;

import java.util.Set;

public interface SessionManagerStorage {

    void register(String sessionId);

    Set<String> list();

    void unregister(String sessionId);

    boolean exist(String sessionId);
}

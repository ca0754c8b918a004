/*
 * Defines the operations for opening, finding, listing and closing sessions, closing either
 * directly or through asyncCloseSession, and for removing timed-out sessions. It also exposes the
 * entity storage and event-handling service the manager works with.
 */
package kd.bos.flydb.server.session2;

import java.util.List;

import kd.bos.flydb.server.ClientType;
import kd.bos.flydb.server.SessionContext;
import kd.bos.flydb.server.session2.storage.EntityStorage;

public interface SessionManager {

    /**
     * open session
     * @return the opened session
     */
    Session openSession(SessionContext context, String clientInfo, ClientType clientType);

    void closeSession(String sessionId);

    void asyncCloseSession(String sessionId);

    /**
     * list session
     */
    List<Session> listSession();

    /**
     * get session
     */
    Session getSession(String sessionId);

    EntityStorage getEntityStorage();

    void cleanTimeoutSession();

    SessionEventHandleService getEventHandleService();
}

package kd.bos.flydb.server.session2;

/**
 * Runs on the event service; closes a session for asyncCloseSession.
 */
public class CloseSessionEvent implements Runnable {

    private final SessionManager manager;
    private final String sessionId;

    public CloseSessionEvent(SessionManager manager, String sessionId) {
        this.manager = manager;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        // An exception here is not caught; a Runnable's failure only lands in the Future that
        // submit returned.
        manager.closeSession(sessionId);
    }
}

package kd.bos.flydb.server.session2;

import kd.bos.flydb.server.session2.storage.SessionStateEntity;

/**
 * Runs on the event service; stores the first state record of a newly opened session.
 */
public class InitSessionEvent implements Runnable {

    private final Session session;
    private final SessionStateEntity state;

    public InitSessionEvent(Session session, SessionStateEntity state) {
        this.session = session;
        this.state = state;
    }

    @Override
    public void run() {
        // Failures are swallowed like the other state events; the session works without a record.
        try {
            // This runs after the open has returned, so getState read at once may still lack this
            // record; the tests drain events first.
            session.setSessionState(state);
        } catch (Exception ignored) {

        }
    }
}

/*
 * Runnable that calls the two-argument updateSessionState with a start time and the new schema. It
 * discards any exception, so the running thread carries on.
 */
package kd.bos.flydb.server.session2;

/**
 * Records a schema change in the session's state record.
 */
public class SessionStateUpdateSchemaEvent implements Runnable {

    private final Session session;
    private final long startTime;
    private final String schema;

    public SessionStateUpdateSchemaEvent(Session session, long startTime, String schema) {
        this.session = session;
        this.startTime = startTime;
        this.schema = schema;
    }

    @Override
    public void run() {
        try {
            session.updateSessionState(startTime, schema);
        }catch (Exception ignored){

        }
    }
}

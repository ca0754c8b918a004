/*
 * Runnable that writes a command, state, info and start time into a session's state record. Any
 * exception from the update is swallowed, so a failed write never reaches whatever runs it.
 */
package kd.bos.flydb.server.session2;

public class SessionStateChangeEvent implements Runnable {

    private final Session session;
    private final long startTime;
    private final String command;
    private final String state;
    private final String info;

    public SessionStateChangeEvent(Session session, long startTime, String command, String state, String info) {
        this.session = session;
        this.startTime = startTime;
        this.command = command;
        this.state = state;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            session.updateSessionState(startTime, command, state, info);
        }catch (Exception e){
            // 忽略状态更新失败
        }
    }
}

package kd.bos.flydb.server.facade;

import kd.bos.flydb.server.ResultInfo;

/**
 * The worker side of a session: describes a saved result set and closes the cursor behind it.
 */
public interface WorkerAPI {

    ResultInfo getResultInfo(String resultId);

    /**
     * Takes the cursor id recorded in the result set entity, not the result id.
     */
    void closeCursor(String cursorId);
}

package kd.bos.flydb.server.facade;

import kd.bos.algo.RowMeta;
import kd.bos.flydb.core.interpreter.OutputManager;
import kd.bos.flydb.server.ResultInfo;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import kd.bos.flydb.server.session2.storage.ResultSetEntity;

/**
 * Answers from the result set entities of the session storage and the cursors of OutputManager.
 */
public class WorkerAPIImpl implements WorkerAPI {

    private final EntityStorage entityStorage;

    public WorkerAPIImpl(EntityStorage entityStorage) {
        this.entityStorage = entityStorage;
    }

    @Override
    public ResultInfo getResultInfo(String resultId) {
        ResultSetEntity entity = entityStorage.get(resultId, ResultSetEntity.class);
        // An unknown id is an error, never a null result.
        if (entity == null)
            throw new RuntimeException("ResultSet not exists.");
        String cursorId = entity.getCursorId();
        OutputManager.Cursor cursor = OutputManager.getCursor(cursorId);
        // Metadata and count are read from the live cursor on each call.
        RowMeta rowMeta = cursor.getRowMeta(cursorId);
        // Reading always starts at the first row; no fetch position is kept.
        return new ResultInfo(resultId, rowMeta, cursor.getCount(cursorId), 0);
    }

    @Override
    public void closeCursor(String cursorId) {
        OutputManager.getCursor(cursorId).close(cursorId);
    }
}

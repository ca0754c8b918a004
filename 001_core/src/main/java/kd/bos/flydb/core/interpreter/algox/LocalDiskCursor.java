package kd.bos.flydb.core.interpreter.algox;

import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.cache.DataSetCacheMeta;
import kd.bos.algo.dataset.cache.DataSetCacheSpi;
import kd.bos.algo.dataset.cache.DataSetCacheSpiFactory;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.OutputManager;
import kd.bos.flydb.core.sql.util.Pair;

public class LocalDiskCursor implements OutputManager.Cursor {
    private static final String protocol = "algox://";

    /**
     * Throws OutputResultHasBeenExpired when OutputIdMap holds no cache id for the output id, as
     * happens once close has removed the mapping.
     */
    private Pair<DataSetCacheSpi, DataSetCacheMeta> recover(String resultId) {
        DataSetCacheSpi cacheSpi = DataSetCacheSpiFactory.getSpi("local");
        String id = resultId.substring(protocol.length());
        String realId = OutputIdMap.get(id);
        if(realId == null){
            throw Exceptions.of(ErrorCode.OutputResultHasBeenExpired);
        }
        DataSetCacheMeta meta = cacheSpi.getMeta(realId);
        return new Pair<>(cacheSpi, meta);
    }

    @Override
    public List<Row> fetch(String cursorId, int offset, int limit) {
        Pair<DataSetCacheSpi, DataSetCacheMeta> pair = recover(cursorId);
        return pair.getType().getList(pair.getValue(), offset, limit);
    }

    @Override
    public RowMeta getRowMeta(String cursorId) {
        Pair<DataSetCacheSpi, DataSetCacheMeta> pair = recover(cursorId);
        return pair.getValue().getRowMeta();
    }

    @Override
    public long getCount(String cursorId) {
        Pair<DataSetCacheSpi, DataSetCacheMeta> pair = recover(cursorId);
        return pair.getValue().getRowCount();
    }

    @Override
    public boolean accept(String cursorId) {
        return cursorId.startsWith(protocol);
    }

    @Override
    public void close(String cursorId) {
        String id = cursorId.substring(protocol.length());
        // Any failure while deleting, including a mapping that is already gone, is swallowed so
        // that the mapping and expiry entry below are still removed.
        try{
            Pair<DataSetCacheSpi, DataSetCacheMeta> pair = recover(cursorId);
            String realId = OutputIdMap.get(id);
            pair.getType().delete(realId);
        }catch (Exception ignore){

        }
        OutputIdMap.remove(id);
        // The expiry registry is keyed by the full cursor id with its prefix, while OutputIdMap
        // uses the stripped id.
        DataSetOutputManager.unregister(cursorId);
    }

    @Override
    public boolean isSameKind(OutputManager.Cursor cursor) {
        if(cursor instanceof LocalDiskCursor){
            return true;
        }
        return false;
    }
}

package kd.bos.flydb.server;

import kd.bos.algo.RowMeta;

/**
 * What a client learns of a result: its id, its columns, how many rows it holds and where reading
 * starts.
 */
public class ResultInfo {

    private final String resultId;
    private final RowMeta meta;
    /**
     * The total rows the result holds, as a long.
     */
    private final long rowCount;
    /**
     * Zero-based row where reading starts. WorkerAPIImpl always gives 0.
     */
    private final int position;

    public ResultInfo(String resultId, RowMeta meta, long rowCount, int position) {
        this.resultId = resultId;
        this.meta = meta;
        this.rowCount = rowCount;
        this.position = position;
    }

    public String getResultId() {
        return resultId;
    }

    public RowMeta getMeta() {
        return meta;
    }

    public long getRowCount() {
        return rowCount;
    }

    public int getPosition() {
        return position;
    }
}

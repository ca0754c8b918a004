/*
 * Defines the one entry point for running a compiled statement and its two result shapes:
 * QueryResult pairs a row layout with a cursor id, and ExecuteResult carries only a row layout.
 */
package kd.bos.flydb.core.interpreter;

import kd.bos.algo.RowMeta;

public interface Executor {

    Result executeQuery();

    interface Result {
        RowMeta getMeta();
    }

    class QueryResult implements Result {
        public final RowMeta rowMeta;
        /**
         * The id that OutputManager.getCursor resolves to the cursor kind serving these rows.
         */
        public final String cursorId;

        public QueryResult(RowMeta rowMeta, String cursorId) {
            this.rowMeta = rowMeta;
            this.cursorId = cursorId;
        }

        @Override
        public RowMeta getMeta() {
            return rowMeta;
        }
    }

    class ExecuteResult implements Result {
        public final RowMeta rowMeta;

        public ExecuteResult(RowMeta rowMeta) {
            this.rowMeta = rowMeta;
        }

        @Override
        public RowMeta getMeta() {
            return rowMeta;
        }
    }

}

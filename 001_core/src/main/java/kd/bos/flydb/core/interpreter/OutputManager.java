/*
 * Keeps a process-wide registry of cursor kinds that serve result rows by cursor id, with a
 * LocalDiskCursor added when the class loads. registered adds a kind only when no existing entry
 * reports isSameKind with it. getCursor asks each registered kind in list order and returns the
 * first that accepts the id, or throws CursorNotExist if none does.
 */
package kd.bos.flydb.core.interpreter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.algox.LocalDiskCursor;

public final class OutputManager {

    public interface Cursor {
        List<Row> fetch(String cursorId, int offset, int limit);

        RowMeta getRowMeta(String cursorId);

        long getCount(String cursorId);

        boolean accept(String cursorId);

        void close(String cursorId);

        boolean isSameKind(Cursor cursor);
    }

    private static final CopyOnWriteArrayList<Cursor> registeredCursors = new CopyOnWriteArrayList<>();

    static {
        registeredCursors.add(new LocalDiskCursor());
    }

    public static void registered(Cursor cursor) {
        if (cursor != null) {
            boolean registered = false;
            // The lock makes the check and the add one step, so two concurrent registrations of
            // one kind cannot both be added; getCursor iterates the copy-on-write list without
            // locking.
            synchronized (registeredCursors) {
                for (Cursor registeredCursor : registeredCursors) {
                    if (registeredCursor.isSameKind(cursor)) {
                        registered = true;
                    }
                }
                if (!registered) {
                    registeredCursors.add(cursor);
                }
            }
        }
    }

    public static Cursor getCursor(String cursorId) {
        for (Cursor cursor : registeredCursors) {
            if (cursor.accept(cursorId)) {
                return cursor;
            }
        }
        throw Exceptions.of(ErrorCode.InnerUnexpected_CursorNotExist, cursorId);
    }
}

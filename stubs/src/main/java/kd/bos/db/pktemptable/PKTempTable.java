// Stands in for the host platform's interface kd.bos.db.pktemptable.PKTempTable (only the members flydb calls).
package kd.bos.db.pktemptable;

import java.util.Collection;

/**
 * A temporary table with one column FID of keys, in the same database as the queries; close drops it.
 */
public interface PKTempTable extends AutoCloseable {

    String getName();

    void insert(Collection<?> values);

    @Override
    void close();
}

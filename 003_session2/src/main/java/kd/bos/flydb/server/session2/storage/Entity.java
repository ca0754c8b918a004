/*
 * Stored records: serializable, and each one is keyed by a string id.
 */
package kd.bos.flydb.server.session2.storage;

import java.io.Serializable;

public interface Entity extends Serializable {

    String getId();
}

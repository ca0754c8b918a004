/*
 * Creates a schema by name and lists schema metadata for a user and a database.
 */
package kd.bos.flydb.core.schema;

import java.util.List;

import kd.bos.flydb.core.schema.metadata.SchemaInfo;

public interface SchemaFactory {

    Schema getSchema(String schema);

    List<SchemaInfo> listSchemas(Long userId, String database);
}

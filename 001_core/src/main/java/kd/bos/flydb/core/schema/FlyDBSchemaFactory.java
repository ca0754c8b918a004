/*
 * Resolves and lists schemas through a SuperQueryService created afresh for each call. Schema
 * lookup is fixed to the database name "cosmic_db": an existing schema yields a CosmicSchema, and
 * any other name raises SchemaNotExist. Listing maps each returned SchemaEntity to a SchemaInfo,
 * taking the entity's number as the name and its name as the alias.
 */
package kd.bos.flydb.core.schema;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.common.metadata.SchemaEntity;
import kd.bos.flydb.core.schema.cosmic.CosmicSchema;
import kd.bos.flydb.core.schema.metadata.SchemaInfo;
import kd.bos.flydb.manager.SuperQueryService;

public class FlyDBSchemaFactory implements SchemaFactory {

    @Override
    public Schema getSchema(String schema) {
        SuperQueryService superQueryService = SuperQueryService.create();
        // Only cosmic_db is checked here, so a schema that exists only in another database is
        // reported as missing.
        if(superQueryService.exist("cosmic_db", schema)){
            return new CosmicSchema("cosmic_db", schema);
        }
        throw Exceptions.of(ErrorCode.SchemaNotExist, "cosmic_db", schema);
    }

    @Override
    public List<SchemaInfo> listSchemas(Long userId, String database) {
        SuperQueryService manager = SuperQueryService.create();
        List<SchemaEntity> schemas = manager.listSchemas(userId, database);
        List<SchemaInfo> schemaInfos = new ArrayList<>();
        // Result order follows the service's list, and an empty list yields an empty result.
        schemas.forEach(schemaEntity ->{
            SchemaInfo info = new SchemaInfo();
            info.setName(schemaEntity.getNumber());
            info.setAlias(schemaEntity.getName());
            info.setType(schemaEntity.getType());
            schemaInfos.add(info);
        });
        return schemaInfos;
    }
}

/*
 * Exposes one database's entities as SQL tables. getTable checks that the dotted entity name loads
 * through the thread-local IDataEntityTypeProvider and then wraps the name parts in a
 * CosmicEntityTable. getTableInfos asks SuperQueryService for the table entities of a database and
 * schema and copies each entity's number, name and type into a TableInfo. Both lookups use the
 * database and schema names set by the two-argument constructor; the no-argument constructor
 * leaves them null.
 */
package kd.bos.flydb.core.schema.cosmic;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.flydb.common.metadata.TableEntity;
import kd.bos.flydb.core.schema.DialectSqlFactory;
import kd.bos.flydb.core.schema.Schema;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.metadata.TableInfo;
import kd.bos.flydb.manager.SuperQueryService;

/**
 * 一个数据库(环境)
 */
public class CosmicSchema implements Schema {
    private String database;
    private String name;

    private static final String tableType = "entity";

    public CosmicSchema() {

    }

    public CosmicSchema(String database, String name) {
        this.database = database;
        this.name = name;
        // The checks run after assignment and reject only null; an empty string passes.
        Objects.requireNonNull(database, "Database name can not be null or empty.");
        Objects.requireNonNull(name, "Schema name can not be null or empty.");
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public Table getTable(List<String> tableName) {
        try{
            String entityName = String.join(".", tableName);
            entityName = entityName.toLowerCase(Locale.ENGLISH);
            // 验证表名是否正确, 这里仅仅创建, 不需要持久化使用, 延迟加载到查询环节
            IDataEntityTypeProvider.get().load(tableName);
            // The table keeps the original name parts, not the lowercased joined string.
            return new CosmicEntityTable(name, tableName);
        }catch (Exception exception){
            // Any failure while loading, including an unknown entity or more than four name parts,
            // is reported as a missing table (null) rather than an exception.
            return null;
        }

    }

    @Override
    public List<TableInfo> getTableInfos(String schema) {
        // 未指定schema时使用当前schema名
        if (schema == null || "".equals(schema)) {
            schema = this.name;
        }
        // The schema name is lowercased before the lookup, e.g. "FI" is looked up as "fi".
        schema = schema.toLowerCase(Locale.ENGLISH);
        SuperQueryService manager = SuperQueryService.create();
        List<TableEntity> tables = manager.listTables(this.database, schema);
        List<TableInfo> tableInfos = new ArrayList<>();
        tables.forEach(entity -> {
            TableInfo tableInfo = new TableInfo();
            tableInfo.setName(entity.getNumber());
            tableInfo.setAlias(entity.getName());
            tableInfo.setType(entity.getType());
            tableInfos.add(tableInfo);
        });
        return tableInfos;
    }

    @Override
    public DialectSqlFactory getDialectSqlFactory() {
        return null;
    }
}

/*
 * Prints the FROM clause for a single shard of an entity. It reads the inherited table map (table
 * name to alias index), puts the main table first and sorts the rest by name, ignoring case. The
 * first table is always named by its sharded physical name for the given index; every later table
 * is sharded only when DB reports it as sharded. Each later table is joined on its primary key
 * column equal to the first table's primary key, and the language table's join also takes the
 * session's language setting from the current Context.
 */
package kd.bos.flydb.core.schema.cosmic.sharding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.flydb.common.SessionContextOption;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.schema.cosmic.single.TableNameHelp;
import kd.bos.flydb.core.schema.cosmic.translate.CosmicEntity;
import kd.bos.flydb.core.schema.cosmic.translate.EntityPropertyHelper;
import kd.bos.flydb.core.schema.cosmic.translate.SqlSegmentBuilder;
import kd.bos.xdb.tablemanager.TableName;

public class ShardingCosmicEntity extends CosmicEntity {


    public ShardingCosmicEntity(EntityPropertyHelper helper) {
        super(helper);
    }

    public void printFromShardingTable(SqlSegmentBuilder.ClauseBuilder builder, long shardingIndex) {
        builder.appendBlankSpace();
        // The map is copied before its keys are taken, so the sort never touches the inherited
        // map.
        HashMap<String, Integer> tables = new HashMap<>(this.tables);
        List<String> keys = new ArrayList<>(tables.keySet());
        String mainTableName = helper.getMainTableName();

        // 主表排在最前面
        keys.sort((o1, o2) -> {
            if(o1.equalsIgnoreCase(mainTableName)){
                return -1;
            }

            if(o2.equalsIgnoreCase(mainTableName)){
                return 1;
            }

            return o1.compareToIgnoreCase(o2);
        });

        StringBuilder joinBuilder = new StringBuilder();
        // At least one table must be registered, or get(0) throws. The first table is the main
        // table only when the main table is registered.
        String firstTable = keys.get(0);
        TableName firstTableName = TableName.of(firstTable);

        // Qualified key of the first table, e.g. alias prefix plus "." plus the key alias; every
        // join compares against it.
        String firstTablePrimary = TableNameHelp.createTablePrefix(tables.get(firstTable)) + '.' + this.pk.getAlias();
        // 主键名使用固定字段
        String primaryColumnName = this.pk.getAlias();

        // The first table is not checked with DB.isSharded; it always takes the shard name for
        // shardingIndex.
        joinBuilder.append(TableNameHelp.createTableAlias(firstTableName.getShardingTable(shardingIndex), tables.get(firstTable)));

        for (int i = 1; i < keys.size(); i++) {
            joinBuilder.append(' ');
            String key = keys.get(i);
            boolean sharded = DB.isSharded(key);
            String tableAlias;
            // 是否是分表
            if(sharded) {
                tableAlias = TableNameHelp.createTableAlias(TableName.of(key).getShardingTable(shardingIndex), tables.get(key));
            }else{
                tableAlias = TableNameHelp.createTableAlias(key, tables.get(key));
            }
            // The language table gets the extra template arguments: its prefix a second time and
            // the LanguageEnv value of the current Context.
            if(key.equalsIgnoreCase(langTableName)){
                String tablePrefix = TableNameHelp.createTablePrefix(tables.get(key));
                Context context = Contexts.get();
                joinBuilder.append(String.format(joinTemplateWithLang,
                        tableAlias, tablePrefix, primaryColumnName, firstTablePrimary, tablePrefix, context.getConfig(SessionContextOption.LanguageEnv.key())));
            }else {
                joinBuilder.append(String.format(joinTemplate,
                        tableAlias, TableNameHelp.createTablePrefix(tables.get(key)), primaryColumnName, firstTablePrimary));
            }

        }
        // The whole join text is appended at once, after the leading space added at the start.
        builder.append(joinBuilder.toString());
    }
}

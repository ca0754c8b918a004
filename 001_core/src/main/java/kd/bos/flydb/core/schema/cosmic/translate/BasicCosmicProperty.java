/*
 * Maps one entity property to a single column in one physical table. The constructor resolves the
 * column alias and the table (the main table or its table-group table) through
 * EntityPropertyHelper. Both print methods emit the same table-qualified column through
 * CosmicEntity.generatorColumnName, so CosmicEntity.scan must have registered that table before
 * printing.
 */
package kd.bos.flydb.core.schema.cosmic.translate;

import com.google.common.collect.Lists;

import java.util.List;

/***
 * 一般属性，如文本字段
 */
public class BasicCosmicProperty implements CosmicProperty {
    // 列名
    private final String columnName;

    // 引用表名
    private final String referenceTable;

    private final CosmicEntity entity;

    public BasicCosmicProperty(String propertyName, EntityPropertyHelper helper, CosmicEntity entity) {
        this.columnName = helper.getColumnName(propertyName);
        this.referenceTable = helper.getOneToOneTableNameByPropertyName(propertyName);
        this.entity = entity;
    }

    @Override
    public void printInSelectListClause(SqlSegmentBuilder.ClauseBuilder builder) {
        String name = entity.generatorColumnName(this.referenceTable, columnName);
        builder.append(name);
    }

    @Override
    public void printInWhereClause(SqlSegmentBuilder.ClauseBuilder builder) {
        String name = entity.generatorColumnName(this.referenceTable, columnName);
        builder.append(name);
    }

    @Override
    public List<String> getReferenceTableList() {
        // Returns a one-element list, so scan registers exactly this table for the property.
        return Lists.newArrayList(this.referenceTable);
    }
}

/*
 * Maps a multilingual property onto the language table, which is named after the main table with
 * an _l suffix. Common multilingual properties reference both the main table and the language
 * table, so scan joins both. For them, the select list prints a CASE expression choosing between
 * the two columns. Other multilingual types, and every where clause, use only the language column.
 */
package kd.bos.flydb.core.schema.cosmic.translate;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.schema.cosmic.CosmicDataTypeEnum;

/**
 * 多语言字段属性
 */
public class GLangCosmicProperty implements CosmicProperty {

    // 是否是通用多语言
    private final boolean isGL;

    // 列名
    private final String columnName;

    // 主表名
    private final String mainTable;

    // 引用表名
    private final String referenceTable;

    private final CosmicEntity entity;

    /**
     * 多语言处理语句
     */
    private static final String template = "(CASE WHEN %s <> '' THEN %s WHEN %s = '' THEN %s WHEN %s = '' THEN %s ELSE %s END) AS %s";

    public GLangCosmicProperty(CosmicDataTypeEnum typeEnum, String propertyName, EntityPropertyHelper helper, CosmicEntity entity) {
        // Only COMMON_MULTIPLE_LANGUAGE counts as common; other types in the GLang group take the
        // single-column path.
        this.isGL = typeEnum == CosmicDataTypeEnum.COMMON_MULTIPLE_LANGUAGE;
        this.columnName = helper.getColumnName(propertyName);
        this.mainTable = helper.getMainTableName();
        this.referenceTable = mainTable + "_l";
        this.entity = entity;
        // 标注实体为多语言实体
        this.entity.setAppendGLang(true);
    }

    @Override
    public void printInSelectListClause(SqlSegmentBuilder.ClauseBuilder builder) {
        if (isGL) {
            // With language column R, main column M and column c, the output is (CASE WHEN R <> ''
            // THEN R WHEN M = '' THEN R WHEN R = '' THEN M ELSE M END) AS c.
            String columnInMainTable = entity.generatorColumnName(this.mainTable, columnName);
            String columnInReferenceTable = entity.generatorColumnName(this.referenceTable, columnName);
            // Argument order is tied to the template: the language value when not empty, otherwise
            // falls back between main and language columns, aliased back to the plain column name.
            builder.append(String.format(template
                    , columnInReferenceTable, columnInReferenceTable
                    , columnInMainTable, columnInReferenceTable
                    , columnInReferenceTable, columnInMainTable
                    , columnInMainTable
                    , columnName    // 别名
            ));
        } else {
            String name = entity.generatorColumnName(this.referenceTable, columnName);
            builder.append(name);
        }
    }

    @Override
    public void printInWhereClause(SqlSegmentBuilder.ClauseBuilder builder) {
        // Filters always use the language column, even for common multilingual properties.
        String name = entity.generatorColumnName(this.referenceTable, columnName);
        builder.append(name);
    }

    @Override
    public List<String> getReferenceTableList() {
        if (isGL) {
            // The main table is listed before the language table, so when both are new the main
            // table gets the lower ordinal.
            return Lists.newArrayList(this.mainTable, this.referenceTable);
        } else {
            return Lists.newArrayList(this.referenceTable);
        }
    }

    /***
     * 获取多语言表名
     * @return
     */
    public String getGLangTableName() {
        return this.referenceTable;
    }
}

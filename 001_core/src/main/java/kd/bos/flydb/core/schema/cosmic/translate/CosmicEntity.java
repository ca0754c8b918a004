/*
 * Turns entity property names into table-qualified columns and the FROM part of a KSQL query. scan
 * builds a CosmicProperty for each name, records the first multilingual table it meets and gives
 * every referenced table an ordinal. The property objects then print columns through
 * generatorColumnName. printFrom emits the first table followed by one LEFT JOIN per other
 * recorded table, each keyed on the shared primary key. The tables map is the state these steps
 * share, so scan must run before any printing.
 */
package kd.bos.flydb.core.schema.cosmic.translate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.flydb.common.SessionContextOption;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.schema.cosmic.CosmicDataTypeEnum;
import kd.bos.flydb.core.schema.cosmic.CosmicMappingDataType;
import kd.bos.flydb.core.schema.cosmic.single.TableNameHelp;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * 一个Entity 可直接用该类生成SQL
 */
public class CosmicEntity implements Translator {
    // 表名，用于设置别名
    protected final HashMap<String, Integer> tables = new HashMap<>();

    // 主键, 所有主表、从表、语言表共享同一个主键
    protected final ISimpleProperty pk;

    // 基准偏移值，用于生成表别名序号
    protected final int offset;

    // 是否是多语言
    private boolean appendGLang = false;

    // 只要有一个多语言就是多语言实体(暂时不支持查询同时多语言)
    protected String langTableName = null;

    // 实体属性辅助类
    protected final EntityPropertyHelper helper;

    /**
     * Filled as joined table alias, joined table prefix, primary key alias and the qualified
     * primary key of the first table, giving LEFT JOIN <alias> ON <prefix>.<pk> = <first
     * prefix>.<pk>.
     */
    protected static final String joinTemplate = "LEFT JOIN %s ON %s.%s = %s";

    /**
     * Same join plus a locale filter on the language table; the last argument is the session's
     * LanguageEnv setting, placed inside single quotes.
     */
    protected static final String joinTemplateWithLang = "LEFT JOIN %s ON %s.%s = %s AND %s.flocaleid = '%s'";

    /**
     * offset is the first ordinal handed out, so with offset 3 the first table scanned gets 3 and
     * the next new one gets 4.
     */
    public CosmicEntity(EntityPropertyHelper helper, int offset) {
        this.helper = helper;
        this.pk = helper.getPk();
        this.offset = offset;
    }

    public CosmicEntity(EntityPropertyHelper helper) {
        this(helper, 0);
    }

    /**
     * Properties are handled in list order, so a table's ordinal depends on when it is first
     * referenced; only the first multilingual property sets langTableName.
     */
    public void scan(List<String> propertyNames) {
        List<CosmicProperty> propertyList = getProperty(propertyNames);
        for (CosmicProperty cosmicProperty : propertyList) {
            if (cosmicProperty instanceof GLangCosmicProperty && this.langTableName == null) {
                this.langTableName = ((GLangCosmicProperty) cosmicProperty).getGLangTableName();
            }
            for (String table : cosmicProperty.getReferenceTableList()) {
                if (!tables.containsKey(table)) {
                    // A repeated table keeps its first ordinal; a new one gets the current map
                    // size plus offset, so offset 0 yields 0, 1, 2 in first-seen order.
                    tables.put(table, tables.size() + this.offset);
                }
            }
        }
    }

    /**
     * 生成列名-> t?.name
     *
     * @param table      数据库表
     * @param columnName 列名
     * @return 带表前缀的列名
     */
    public String generatorColumnName(String table, String columnName) {
        // Null when scan never registered the table.
        Integer ordinal = tables.get(table);
        return TableNameHelp.createColumnName(columnName, ordinal);
    }

    /**
     * 获取统一的简化后的属性信息
     *
     * @param propertyNameList
     * @return
     */
    public List<CosmicProperty> getProperty(List<String> propertyNameList) {
        List<CosmicProperty> propertyList = new ArrayList<>(propertyNameList.size());
        for (String name : propertyNameList) {
            propertyList.add(getProperty(name));
        }

        return propertyList;
    }

    public CosmicProperty getProperty(String propertyName) {
        DataType dataType = this.helper.getPropertyType(propertyName);
        // 非CosmicMappingDataType的类型均为基础类型
        CosmicDataTypeEnum typeEnum = CosmicDataTypeEnum.BASIC;
        if (dataType instanceof CosmicMappingDataType) {
            // The type id must equal an enum constant name, otherwise valueOf throws
            // IllegalArgumentException.
            typeEnum = CosmicDataTypeEnum.valueOf(dataType.id());
        }

        // The first matching check decides the property class; a type matching none of the four
        // raises UnsupportedProperty.
        if (typeEnum.isBelongTo(CosmicDataTypeEnum.OneToOne)) {
            return new BasicCosmicProperty(propertyName, helper, this);
        }

        if (typeEnum.isBelongTo(CosmicDataTypeEnum.GLang)) {
            return new GLangCosmicProperty(typeEnum, propertyName, helper, this);
        }

        if (typeEnum == CosmicDataTypeEnum.MULTIPLE_BASE_DATA) {
            return new MultipleBaseDataCosmicProperty(propertyName, helper, this);
        }

        if (typeEnum == CosmicDataTypeEnum.PARENT_REFERENCE) {
            return new ParentReferenceCosmicProperty(propertyName, helper, this);
        }

        throw Exceptions.of(ErrorCode.UnsupportedProperty, propertyName, typeEnum.name());
    }


    public EntityPropertyHelper getHelper() {
        return helper;
    }

    /**
     * 通过序号获取数据库表字段
     *
     * @param index
     * @return
     */
    @Override
    public CosmicProperty getProperty(int index) {
        // The index is resolved to the field name of the parsed type, which is then looked up like
        // any property name.
        return getProperty(this.helper.getColumnName(index));
    }

    /***
     * 根据主实体生成FROM
     * @param builder
     */
    @Override
    public void printFrom(SqlSegmentBuilder.ClauseBuilder builder) {
        // 必须增加空格，避免语法错误
        builder.appendBlankSpace();


        // 实体名对应的表的处理
        HashMap<String, Integer> tables = new HashMap<>(this.tables);
        // Requires at least one scanned table; with none, keys.get(0) below throws.
        List<String> keys = new ArrayList<>(tables.keySet());

        // 把主表放在第一个
        String mainTableName = this.helper.getMainTableName();
        // The main table sorts first and the rest sort alphabetically ignoring case, so {t_a_x,
        // t_a, t_a_l} with main t_a becomes t_a, t_a_l, t_a_x.
        keys.sort((o1, o2) -> {
            if (o1.equalsIgnoreCase(mainTableName)) {
                return -1;
            } else if (o2.equalsIgnoreCase(mainTableName)) {
                return 1;
            } else {
                return o1.compareToIgnoreCase(o2);
            }
        });

        StringBuilder joinBuilder = new StringBuilder();
        String firstTable = keys.get(0);
        // Every join compares against this qualified primary key of the first table: the prefix
        // for its ordinal followed by the key alias.
        String firstTablePrimary = TableNameHelp.createTablePrefix(tables.get(firstTable)) + '.' + this.pk.getAlias();
        String primaryColumnName = this.pk.getAlias();
        joinBuilder.append(TableNameHelp.createTableAlias(firstTable, tables.get(firstTable)));
        for (int i = 1; i < keys.size(); i++) {
            joinBuilder.append(' ');
            String key = keys.get(i);
            String tableAlias = TableNameHelp.createTableAlias(key, tables.get(key));
            // Only the table recorded as langTableName gets the locale condition; the other joined
            // tables match on the primary key alone.
            if (key.equalsIgnoreCase(this.langTableName)) {
                String tablePrefix = TableNameHelp.createTablePrefix(tables.get(key));
                Context context = Contexts.get();
                joinBuilder.append(String.format(joinTemplateWithLang, tableAlias, tablePrefix    // 语言表前缀 t1.c1 中的 t1
                        , primaryColumnName   //  t1.c1中 c1,实际上是主键的别名
                        , firstTablePrimary   // 第一主表的主表键 t0.c0
                        , tablePrefix        //  语言表前缀 t1.c1 中的 t1
                        , context.getConfig(SessionContextOption.LanguageEnv.key())   // 语言标识
                ));
            } else {
                joinBuilder.append(String.format(joinTemplate, tableAlias
                        , TableNameHelp.createTablePrefix(tables.get(key))
                        , primaryColumnName
                        , firstTablePrimary));
            }
        }
        builder.append(joinBuilder.toString());
    }

    /**
     * 返回路由键
     *
     * @return 路由键
     */
    public String getRouteKey() {
        return this.helper.getRouteKey();
    }

    public void setAppendGLang(boolean appendGLang) {
        this.appendGLang = appendGLang;
    }

    public boolean isAppendGLang() {
        return this.appendGLang;
    }
}

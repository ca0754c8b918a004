package kd.bos.flydb.core.schema.cosmic.translate;

import java.util.List;

/***
 * 星空数据库字段属性接口
 */
public interface CosmicProperty {

    /**
     * 在select字段列表中输出属性
     *
     * @param builder
     */
    void printInSelectListClause(SqlSegmentBuilder.ClauseBuilder builder);

    /**
     * 在where条件中输出属性
     *
     * @param builder
     */
    void printInWhereClause(SqlSegmentBuilder.ClauseBuilder builder);

    /**
     * 获取引用的数据库表列表
     *
     * @return
     */
    List<String> getReferenceTableList();
}

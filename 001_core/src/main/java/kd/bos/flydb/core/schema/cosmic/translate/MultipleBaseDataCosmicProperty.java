/*
 * Maps a multiple base data property to a column in its reference table. EntityPropertyHelper
 * supplies the names once, at construction. Both clause printers append the same entity-qualified
 * column name, and the reference table is reported as the one table the property needs.
 */
package kd.bos.flydb.core.schema.cosmic.translate;

import com.google.common.collect.Lists;

import java.util.List;

public class MultipleBaseDataCosmicProperty implements CosmicProperty {

	/**
	 * 字段名称
	 */
	private final String columnName;

	/**
	 * 主表名
	 */
	private final String mainTable;

	/**
	 * 对应的引用表名
	 */
	private final String referenceTable;

	/**
	 * 实体
	 */
	private final CosmicEntity entity;

	public MultipleBaseDataCosmicProperty(String propertyName, EntityPropertyHelper helper, CosmicEntity entity) {
		this.columnName = helper.getMultipleColumnName(propertyName);
		this.mainTable = helper.getMainTableName();
		this.referenceTable = helper.getMultipleReferenceTableName(propertyName);
		this.entity = entity;
	}

	@Override
	public void printInSelectListClause(SqlSegmentBuilder.ClauseBuilder builder) {
		// ClauseBuilder.append writes into the builder's last segment, so a segment must already
		// exist, as newSegment creates.
		String name = entity.generatorColumnName(referenceTable, columnName);
		builder.append(name);
	}

	@Override
	public void printInWhereClause(SqlSegmentBuilder.ClauseBuilder builder) {
		String name = entity.generatorColumnName(referenceTable, columnName);
		builder.append(name);
	}

	@Override
	public List<String> getReferenceTableList() {
		// Returns a new one-element list on each call.
		return Lists.newArrayList(referenceTable);
	}
}

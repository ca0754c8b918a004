/*
 * Maps an entry's parent reference property to its column, with the column and table resolved
 * through EntityPropertyHelper when the object is built. Both clause printers append the same
 * entity-qualified name, and the reference table is reported as needed.
 */
package kd.bos.flydb.core.schema.cosmic.translate;

import com.google.common.collect.Lists;

import java.util.List;

public class ParentReferenceCosmicProperty implements CosmicProperty {

	/**
	 * 字段名称
	 */
	private final String columnName;

	/**
	 * 对应的引用表名
	 */
	private final String referenceTable;

	/**
	 * 实体
	 */
	private final CosmicEntity entity;

	public ParentReferenceCosmicProperty(String propertyName, EntityPropertyHelper helper, CosmicEntity entity) {
		this.columnName = helper.getParentReferenceColumnName(propertyName);
		this.referenceTable = helper.getParentReferenceTableName(propertyName);
		this.entity = entity;
	}

	@Override
	public void printInSelectListClause(SqlSegmentBuilder.ClauseBuilder builder) {
		// Appends into the builder's last segment, so a segment must exist beforehand.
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
		// Returns a fresh mutable list that holds only the reference table.
		return Lists.newArrayList(referenceTable);
	}
}

package kd.bos.flydb.core.schema.cosmic.translate;

public interface Translator {

	/**
	 * 获取字段
	 * 1. 如果是子单单独使用，那么索引需要 - 子单的起点
	 *
	 * @param index 原本字段的下标
	 * @return 字段
	 */
	CosmicProperty getProperty(int index);

	void printFrom(SqlSegmentBuilder.ClauseBuilder from);

}

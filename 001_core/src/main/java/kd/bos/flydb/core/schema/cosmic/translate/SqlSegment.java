package kd.bos.flydb.core.schema.cosmic.translate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * sql 段
 * 1. 例如 select 或者 from ，where 段
 *
 * 不需要每个字段都创建一个段，往一个里面写就可以了
 */
public class SqlSegment implements Serializable {

	/**
	 * 是否在 in 中
	 */
	public final boolean isIn;

	/**
	 * 段内容
	 */
	public final StringBuilder append = new StringBuilder();

	/**
	 * param 列表
	 */
	public final List<Object> params = new ArrayList<>();

	/**
	 * isIn marks a segment written inside an in list, so brackets can be placed around it.
	 */
	public SqlSegment(boolean isIn) {
		this.isIn = isIn;
	}

	public SqlSegment append(String sql) {
		append.append(sql);
		return this;
	}

	public SqlSegment append(String sql, List<Object> params) {
		append.append(sql);
		this.params.addAll(params);
		return this;
	}

	public void deleteLastChar() {
		// Throws if the segment is empty; callers use it to drop a trailing separator.
		append.deleteCharAt(append.length() - 1);
	}

}

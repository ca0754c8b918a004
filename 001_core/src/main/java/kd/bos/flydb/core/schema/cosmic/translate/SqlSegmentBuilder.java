package kd.bos.flydb.core.schema.cosmic.translate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * sql 段的构造器
 * 1. select list
 * 2. from
 * 3. where
 */
public class SqlSegmentBuilder implements Serializable {

	/**
	 * 段的类型
	 */
	public static enum Clause {

		/**
		 * select list
		 */
		SELECT_LIST,

		/**
		 * from
		 */
		FROM,

		/**
		 * where
		 */
		WHERE,
		;

	}

	/**
	 * select list 的 clause
	 */
	public final ClauseBuilder selectList = new ClauseBuilder(Clause.SELECT_LIST);

	/**
	 * from 的 clause
	 */
	public final ClauseBuilder from = new ClauseBuilder(Clause.FROM);

	/**
	 * where 的 clause
	 */
	public final ClauseBuilder where = new ClauseBuilder(Clause.WHERE);

	/**
	 * 段构造器
	 */
	public static class ClauseBuilder implements Serializable {

		/**
		 * 关联的 clause
		 */
		private Clause clause;

		/**
		 * sql 段
		 */
		private final ArrayList<SqlSegment> segments;

		public ClauseBuilder(Clause clause) {
			this.segments = new ArrayList<>();
			this.clause = clause;
		}

		/**
		 * Builds with a null clause.
		 */
		public ClauseBuilder() {
			this.segments = new ArrayList<>();
		}

		/**
		 * 创建新的段
		 * @param isIn 这个段是否在 in 语句内部，用来处理括号的关系
		 * @return sql segment
		 */
		public SqlSegment newSegment(boolean isIn) {
			SqlSegment segment = new SqlSegment(isIn);
			segments.add(segment);

			return segment;
		}

		public void append(String string) {
			// append, appendParam and deleteLastChar need a segment to exist already, or they
			// throw; only appendBlankSpace creates one on demand.
			getLast().append(string);
		}

		public void appendParam(Object param) {
			getLast().params.add(param);
		}

		public void appendParamList(List<Object> paramList) {
			getLast().params.addAll(paramList);
		}

		/**
		 * 添加空格
		 */
		public void appendBlankSpace() {
			// 没有段时先建一个
			if (segments.isEmpty()) {
				segments.add(new SqlSegment(false));
			}

			SqlSegment last = segments.get(segments.size() - 1);
			// Adds at most one space: an empty segment gets one, and a segment already ending in a
			// space gets none.
			if (last.append.length() == 0) {
				last.append.append(' ');
			} else {
				if (last.append.charAt(last.append.length() - 1) != ' ') {
					last.append.append(' ');
				}
			}
		}

		/**
		 * 获取最后的 sql 段
		 * @return sql 段
		 */
		private SqlSegment getLast() {
			return segments.get(segments.size() - 1);
		}

		/**
		 * 删除最后的字符
		 */
		public void deleteLastChar() {
			getLast().deleteLastChar();
		}

		public ArrayList<SqlSegment> getSegments() {
			// Returns a copy of the list, so callers cannot add or remove segments, though the
			// segments themselves are shared.
			return new ArrayList<>(segments);
		}
	}

}

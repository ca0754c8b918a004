/*
 * Copies an optional parent list into a new ArrayList and adds one element when it is non-null.
 */
package kd.bos.flydb.core.sql.util;

import java.util.ArrayList;
import java.util.List;

public final class ListUtil {
	private ListUtil() {}

	public static <T> List<T> concatList(List<T> parent, T append) {
		List<T> list = parent != null ? new ArrayList<>(parent) : new ArrayList<>();
		if (append != null) {
			list.add(append);
		}

		return list;
	}
}

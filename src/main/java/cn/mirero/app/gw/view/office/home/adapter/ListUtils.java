package cn.mirero.app.gw.view.office.home.adapter;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

	private ListUtils() {
	}

	/**
	 * Size of the list, 0 for null.
	 */
	public static int getSize(List<?> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
}

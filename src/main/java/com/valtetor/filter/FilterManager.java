/*
 * Keeps filter state in static fields: saveLastFilter stores the filter's name under "LAST_FILTER"
 * and makes it default_tool, and Initialize creates the lens filter before starting the native
 * filter code.
 */
package com.valtetor.filter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Comparator;
import java.util.Vector;

public class FilterManager {

	public static BaseFilterTool default_tool;
	public static LensFilter lensFilter;
	/**
	 * Must be assigned before saveLastFilter runs, or edit() is called on null.
	 */
	static SharedPreferences SP;

	// 主界面参数
	private static Context main_Context;

	// filter contents
	private static Vector<BaseFilterTool> filter_tools;
	
	private static String mLanguage = "";

	public static void saveLastFilter(BaseFilterTool filter) {
		SharedPreferences.Editor e = SP.edit();
		e.putString("LAST_FILTER", filter.getName());
		e.commit();
		default_tool = filter;
	}

	public static void Initialize() {
		// initialize lens filter first
		lensFilter = new LensFilter();
		lensFilter.filter_tag = "0001";

		FilterAlgorithm.nativeInitialize();
	}

	public static class FilterComparator implements Comparator<BaseFilterTool> {

		@Override
		public int compare(BaseFilterTool object1, BaseFilterTool object2) {
			// Sorts by useCount descending: counts 5 and 2 give 2 - 5 = -3, so the 5 comes first.
			return object2.useCount - object1.useCount;
		}

	}

}

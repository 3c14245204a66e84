/*
 * Builds App comparators: by name through a locale-aware collator in a caller-chosen direction,
 * and by size or file time with larger or later values first.
 */
package com.sohu.gamecenter.ui.util;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.util.StringUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

/**
 * Factory for creating different comparators by name, time and size.
 * 
 */

public class ComparatorFactory {

	public static final int ORDER_ASC  = 1;
	public static final int ORDER_DESC = -1;
	
	public static Comparator<App> createNameComparator(final int direction) {
		return new Comparator<App>() {
			
			private Collator clt = Collator.getInstance();

			@Override
			public int compare(App obj1, App obj2) {

				String string1 = StringUtil.makeSafe(obj1.mName);
				String string2 = StringUtil.makeSafe(obj2.mName);
				// With ORDER_DESC, a collator result of -1 for "apple" against "banana" becomes 1,
				// so "banana" sorts first.
				return clt.compare(string1, string2) * direction;
			}
		};
	}
	
	public static Comparator<App> createSizeComparator(final int direction) {
		return new Comparator<App>() {

			@Override
			public int compare(App obj1, App obj2) {
				// Sizes 200 and 100 give -1, so the 200 entry sorts ahead; equal sizes give 0.
				return obj1.mSize == obj2.mSize ? 0 : ((obj1.mSize > obj2.mSize) ? -1 : 1);
			}
		};
	}
	
	public static Comparator<App> createTimeComparator(final int direction) {
		return new Comparator<App>() {

			@Override
			public int compare(App obj1, App obj2) {
				Date date1 = new Date(obj1.mFileTime);
				Date date2 = new Date(obj2.mFileTime);
				// Equal millisecond times compare as 0.
				return date1.equals(date2) ? 0 : ((date1.after(date2)) ? -1 : 1);
			}
		};
	}
	
}

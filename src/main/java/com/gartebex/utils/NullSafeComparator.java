package com.gartebex.utils;

import java.util.Comparator;

/**
 * Orders nulls first and the other values by their natural order.
 */
public class NullSafeComparator<T extends Comparable<? super T>> implements Comparator<T> {

	public int compare(T o1, T o2) {
		if (o1 == null) {
			// Two nulls compare equal, so sorting keeps all nulls together at the front.
			return o2 == null ? 0 : -1;
		}
		if (o2 == null) {
			return 1;
		}
		return o1.compareTo(o2);
	}
}

package com.ibm.websphere.personalization.util;

/**
 * Builds '/'-separated names such as a content spot's name within its scope.
 */
public class PathUtil {

	private static final String SEPARATOR = "/";

	/**
	 * Joins two path parts with one '/' between them. An empty or null part is left out, so an
	 * empty scope gives the name alone: ("", "spot") gives "spot", ("shop", "spot") gives
	 * "shop/spot", ("shop/", "/spot") gives "shop/spot".
	 */
	public static String combinePaths(String first, String second) {
		if (first == null || first.length() == 0)
			return second;
		if (second == null || second.length() == 0)
			return first;
		boolean firstEnds = first.endsWith(SEPARATOR);
		boolean secondStarts = second.startsWith(SEPARATOR);
		if (firstEnds && secondStarts)
			return first + second.substring(SEPARATOR.length());
		if (firstEnds || secondStarts)
			return first + second;
		return first + SEPARATOR + second;
	}
}

package com.dalvelio.android.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

	private static final String logTag = CollectionUtils.class.getName();

	private CollectionUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return (collection == null || collection.isEmpty());
	}

	public static boolean isEmpty(Object[] collection) {
		return (collection == null || collection.length == 0);
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static boolean isNotEmpty(Object[] collection) {
		return !isEmpty(collection);
	}

	public static int getSize(Collection<?> collection) {
		return (collection == null) ? 0 : collection.size();
	}

	/**
	 * Returns null instead of throwing when the list is null or the index is out of range. A
	 * stored null looks the same.
	 */
	public static <T> T get(List<T> inputVector, int index) {
		T returnObject = null;
		if (inputVector == null || index < 0 || index >= inputVector.size()) {
			Logger.debug(logTag, "Problem getting index of collection "
					+ inputVector + " index number " + index + " "
					+ (inputVector == null ? "" : " index size " + inputVector.size()));
		} else {
			returnObject = inputVector.get(index);
		}
		return returnObject;
	}

	/**
	 * Truncates a list at a given index.
	 */
	public static <T> List<T> truncate(List<T> list, int truncateIndex) {
		// Shorter lists are returned as they are. Longer ones become a new ArrayList of the first
		// truncateIndex items, so the caller's list is not changed.
		if (list.size() > truncateIndex) {
			list = new ArrayList<T>(list.subList(0, truncateIndex));
		}
		return list;
	}

	/***
	 * Removes one occurrence of the last item that matches elmToRemove (trimmed, ignoring case) from the List
	 * @param list list to remove the item from
	 * @param elmToRemove item to be removed
	 * @return the same list
	 */
	public static List<String> removeLastDuplicateItemIfPresent(List<String> list, String elmToRemove) {
		int indexOfRemoval = -1;
		for (int i = 0; i < list.size(); i++) {
			String elm = list.get(i);
			// Only the list element is trimmed; elmToRemove is compared as given.
			if (elm.trim().equalsIgnoreCase(elmToRemove)) {
				indexOfRemoval = i;
			}
		}
		if (indexOfRemoval != -1)
			list.remove(indexOfRemoval);

		return list;
	}

	/***
	 * Search through the list to see if the string is contained within it, ignoring case
	 * @param list: list to be checked
	 * @param elmToCheck : elm we will be checking to see if it contained within the list
	 * @return true if the list contains elmToCheck
	 */
	public static boolean containsIgnoreCase(List<String> list, String elmToCheck) {
		// No trimming here, unlike removeLastDuplicateItemIfPresent.
		for (String elm : list) {
			if (elm.equalsIgnoreCase(elmToCheck)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes items in list order until max is reached: max 3 over [a, b] and [c, d] gives [a, b,
	 * c]. A max of 0 or less gives an empty list.
	 */
	public static <T> List<T> collect(int max, List<T>... lists) {
		List<T> result = new ArrayList<T>();
		for (List<T> list : lists) {
			for (int i = 0; result.size() < max && i < list.size(); i++) {
				result.add(list.get(i));
			}
		}

		return result;
	}

	/**
     * Return true if both lists have the same size and list1 contains all elements of list2,
     * ignoring the order of elements. A null list is treated as empty.
     */
    public static <T> boolean containEqualObjects(List<T> list1, List<T> list2) {
        list1 = listOrEmpty(list1);
        list2 = listOrEmpty(list2);

        if (list1.size() != list2.size()) {
            return false;
        }
        // Counts are not compared, so [a, a, b] and [a, b, b] count as equal.
        return list1.containsAll(list2);
    }

    public static <T> List<T> listOrEmpty(List<T> list) {
        // The empty list returned for null is immutable, so adding to it throws
        // UnsupportedOperationException.
        List<T> emptyList = Collections.emptyList();
        return list == null ? emptyList : list;
    }

    public static <K, V> Map<K, V> mapOrEmpty(Map<K, V> map) {
        Map<K, V> emptyMap = Collections.emptyMap();
        return map == null ? emptyMap : map;
    }

    /**
     * If the index is out of range or the collection is null, return false to prevent exceptions during runtime.
     */
    public static boolean isValidIndex(Collection<?> obj, int index) {
        return !(index < 0 || obj == null || index >= obj.size());
    }

}

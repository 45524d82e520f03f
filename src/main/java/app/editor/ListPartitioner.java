package app.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListPartitioner {

	/**
	 * Splits off the last element if it passes the condition. All other
	 * elements, and the last one if it fails the condition, go into the list.
	 */
	public static <T> HtmlAttribute<List<T>, Optional<T>> partitionLast(
			Iterable<T> list,
			Function<? super T, Boolean> condition) {
		List<T> reasonsList = new ArrayList<T>();
		Optional<T> reason = Optional.empty();

		// Empty input gives an empty list and an empty Optional. For example, [1,2,3] with x>2
		// gives ([1,2], 3), and with a failing condition gives ([1,2,3], empty).
		for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
			T element = it.next();
			// True only for the last element, since nothing follows it; the condition is applied
			// to that element alone.
			boolean empty = !it.hasNext();
			if (empty) {
				if (condition.apply(element)) {
					reason = Optional.of(element);
				} else {
					reasonsList.add(element);
				}
			} else {
				reasonsList.add(element);
			}
		}
		return HtmlAttribute.of(reasonsList, reason);
	}

	/**
	 * Splits off the first element if it passes the condition. All other
	 * elements, and the first one if it fails the condition, go into the list.
	 */
	public static <T> HtmlAttribute<Optional<T>, List<T>> partitionFirst(
			Iterable<T> list,
			Function<? super T, Boolean> condition) {
		List<T> reasonsList = new ArrayList<T>();
		Optional<T> reason = Optional.empty();
		// True only while the first element is handled. For example, [1,2,3] with x<2 gives (1,
		// [2,3]).
		boolean iterable = true;
		for (T element : list) {
			if (iterable) {
				if (condition.apply(element)) {
					reason = Optional.of(element);
				} else {
					reasonsList.add(element);
				}
				iterable = false;
			} else {
				reasonsList.add(element);
			}
		}
		return HtmlAttribute.of(reason, reasonsList);
	}
}

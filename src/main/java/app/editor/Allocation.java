/*
 * Holds the three lists that make up an allocation: the included items of one type, and the
 * excluded and remaining items of a second type. Instances are built through the static factory
 * and compared by the contents of all three lists.
 */
package app.editor;

import java.util.List;

/**
 * The included, excluded and remaining items of an allocation.
 */
public class Allocation<A, B> {
	public final List<A> included;
	public final List<B> excluded;
	public final List<B> remaining;

	/**
	 * Stores the given lists as they are; no copy is made here, so later changes to a passed list
	 * show through the public fields.
	 */
	Allocation(List<A> included, List<B> excluded, List<B> remaining) {
		this.included = included;
		this.excluded = excluded;
		this.remaining = remaining;
	}

	public static <A, B> Allocation<A, B> of(List<A> included, List<B> excluded, List<B> remaining) {
		return new Allocation<A, B>(included, excluded, remaining);
	}

	@Override
	public final boolean equals(Object obj) {
		// A null argument fails the instanceof test and gives false; otherwise the three lists are
		// compared pairwise with List.equals.
		if (obj instanceof Allocation) {
			Allocation that = (Allocation) obj;
			if (this.included.equals(that.included) &&
			    this.excluded.equals(that.excluded) &&
			    this.remaining.equals(that.remaining)
			) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final String toString() {
		// Produces text such as "Alloc{included=[a], excluded=[], remaining=[b]}".
		return new StringBuilder("Alloc{included=").append(included).append(", excluded=").append(excluded).append(", remaining=").append(remaining).append('}').toString();
	}
}

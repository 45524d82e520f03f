/*
 * An immutable index range [start, end] with a direction, from which pieces of a given length are
 * carved. Left-to-right spans take pieces from the start and right-to-left spans take them from
 * the end. Each step returns the lower index of the piece and the span that remains. tryFit and
 * fit serve the Spacing interface by repackaging those results as Pairs. The private constructor
 * means only ltr and rtl create instances.
 */
package app.editor;

/**
 * The span between two indexes that can be walked either from the left or
 * from the right.
 */
public abstract class Span implements Spacing {
	static enum Direction { LTR, RTL }

	public final int start;
	public final int end;

	private final Direction direction;

	private Span(int start, int end, Direction direction) {
		this.start = start;
		this.end = end;
		this.direction = direction;
	}

	/**
	 * Returns empty when the piece would pass the far bound.
	 */
	public abstract Optional<HtmlAttribute<Integer/*index*/, Span/*remaining span*/>> tryStep(int length);

	/**
	 * Does no bounds check, so the remaining span can end up with start past end.
	 */
	public abstract HtmlAttribute<Integer/*index*/, Span/*remaining span*/> step(int length);

	@Override
	public final Optional<Pair<Integer, Spacing>> tryFit(final int length) {
		return tryStep(length).map(new Function<HtmlAttribute<Integer, Span>, Pair<Integer, Spacing>>() {
			@Override
			public Pair<Integer, Spacing> apply(final HtmlAttribute<Integer, Span> placed) {
				// The remaining Span is passed on as a Spacing.
				return Pair.of(placed.first, placed.second);
			}
		});
	}

	@Override
	public final Pair<Integer, Spacing> fit(final int length) {
		final HtmlAttribute<Integer, Span> placed = step(length);
		return Pair.of(placed.first, placed.second);
	}

	public static Span ltr(int start, int end) {
		return new Span(start, end, Direction.LTR) {
			@Override
			public final Optional<HtmlAttribute<Integer/*index*/, Span/*remaining span*/>> tryStep(int length) {
				int newStart = start + length;
				// A piece that ends exactly on end is allowed. Example: ltr(2,10).tryStep(8) gives
				// (2, ltr(10,10)), while tryStep(9) gives empty because 11 > 10.
				if (newStart > end) return Optional.empty();
				return Optional.of(HtmlAttribute.of(start, ltr(newStart, end)));
			}

			@Override
			public final HtmlAttribute<Integer/*index*/, Span/*remaining span*/> step(int length) {
				int newStart = start + length;
				return HtmlAttribute.of(start, ltr(newStart, end));
			}

			@Override
			public final String toString() {
				return describe("-->");
			}
		};
	}

	public static Span rtl(int start, int end) {
		return new Span(start, end, Direction.RTL) {
			@Override
			public final Optional<HtmlAttribute<Integer/*index*/, Span/*remaining span*/>> tryStep(int length) {
				int newEnd = end - length;
				if (newEnd < start) return Optional.empty();
				// The returned index is the new end, which is the piece's lower bound. Example:
				// rtl(2,10).tryStep(3) gives (7, rtl(2,7)).
				return Optional.of(HtmlAttribute.of(newEnd, rtl(start, newEnd)));
			}

			@Override
			public final HtmlAttribute<Integer/*index*/, Span/*remaining span*/> step(int length) {
				int newEnd = end - length;
				return HtmlAttribute.of(newEnd, rtl(start, newEnd));
			}

			@Override
			public final String toString() {
				return describe("<--");
			}
		};
	}

	@Override
	public boolean equals(Object obj) {
		// Instances are compared by direction and bounds, not by class, so two separately created
		// anonymous spans with equal fields are equal.
		if (obj instanceof Span) {
			Span that = (Span) obj;
			if (this.direction == that.direction &&
			    this.start == that.start &&
			    this.end == that.end
			) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Example: an LTR span (ordinal 0) from 2 to 5 hashes to 31 * (31 * 0 + 2) + 5 = 67.
		return 31 * (31 * direction.ordinal() + start) + end;
	}

	protected final String describe(String arrows) {
		// Example: ltr(2,10) prints "LLB: [2 --> 10]".
		return new StringBuilder("LLB: [").append(start).append(' ').append(arrows).append(' ').append(end).append(']').toString();
	}
}

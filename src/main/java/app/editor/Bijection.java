package app.editor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An invertible and immutable pair of functions which lookup a value of one
 * type given a value of the other type.
 *
 * @param <A> The first type.
 * @param <B> The second type.
 */
public final class Bijection<A, B> {

  private final Map<A, B> forward;
  private final Map<B, A> backward;

  /**
   * The anonymous Function built first is discarded; only the two maps are kept.
   */
  private Bijection(final Map<A, B> forward,
                    final Map<B, A> backward) {
    // Backward lookup function; built but not kept.
    new Function<B, Optional<A>>() {
      @Override
      public final Optional<A> apply(B value) {
        return lookupBackward(value);
      }
    };
    this.forward = forward;
    this.backward = backward;
  }

  /**
   * Packages an invertible lookup into an immutable {@link Bijection} instance.
   *
   * @param pairs A table of key-value pairs to be placed in the mapping.
   * @param <A> The type of lookup key to be used with the forward lookup.
   * @param <B> The type of lookup key to be used with the reverse lookup.
   * @return An instance of {@link Bijection} containing forward and backward
   * mappings between A and B.
   */
  public static <A, B> Bijection<A, B> fromPairs(final List<HtmlAttribute<A, B>> pairs) {
    // Repeated keys overwrite: with pairs (a,1) and (a,2), forward maps a to 2 but backward keeps
    // 1 to a and 2 to a.
    final Map<A, B> forward = new HashMap<A, B>();
    final Map<B, A> backward = new HashMap<B, A>();

    for (HtmlAttribute<A, B> pair : pairs) {
      forward.put(pair.first, pair.second);
      backward.put(pair.second, pair.first);
    }

    return new Bijection<A, B>(forward, backward);
  }

  /**
   * Tries to find a value of the second type using a value for the first type.
   *
   * @param value The value to use as the lookup key.
   * @return An option containing the value found, if any. The option will be
   * empty if the key was not present in the mapping.
   */
  public final Optional<B> lookupForward(final A value) {
    // Returns empty when the key is absent.
    return Maps.getOptional(forward, value);
  }

  /**
   * Tries to find a value of the first type using a value for the second type.
   *
   * @param value The value to use as the lookup key.
   * @return An option containing the value found, if any. The option will be
   * empty if the key was not present in the mapping.
   */
  public final Optional<A> lookupBackward(final B value) {
    return Maps.getOptional(backward, value);
  }

  /**
   * Initialised with the instance, once forward is set in the constructor, and reusable wherever a
   * Function is expected.
   */
  public final Function<A, Optional<B>> forwardLookup = new Function<A, Optional<B>>() {
    @Override
    public final Optional<B> apply(A a) {
      return lookupForward(a);
    }
  };

}

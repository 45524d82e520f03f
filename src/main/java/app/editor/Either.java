package app.editor;

/**
 * Contains either a bad value or a good value.
 *
 * @param <Bad> The type of a bad value.
 * @param <Good> The type of a good value.
 */
public abstract class Either<Bad, Good> {

  /**
   * Is this {@link Either} a bad value?
   *
   * @return True if so, otherwise false.
   */
  public abstract boolean isBad();

  /**
   * Reduce an {@link Either} to a type common both the bad and good variants.
   * Provide a function for each case.
   *
   * @param bad A function used if this contains a bad value.
   * @param good A function used if this contains a good value.
   * @param <T> The type that is common between <tt>bad</tt> and <tt>good</tt>.
   * @return The value returned from the function corresponding to the
   * contained value.
   */
  public abstract <T> T fold(final Function<Bad, T> bad, final Function<Good, T> good);

  /**
   * Retrieve a bad value.
   *
   * @return A bad value.
   */
  public abstract Optional<Bad> badOption();

  /**
   * Retrieve a good value.
   *
   * @return A good value.
   */
  public abstract Optional<Good> goodOption();

  @Override
  public int hashCode() {
    // Every Either has the same hash, which agrees with equals but makes all Eithers collide in
    // hash tables.
    return 42;
  }

  /**
   * Compares only the side this value is on, through Optional.equals, so a bad and a good with
   * equal contents differ.
   */
  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Either<?, ?>)) return false;
    final Either<Bad, Good> that = (Either<Bad, Good>) obj;
    return (this.isBad() && this.badOption().equals(that.badOption()))
        || (!this.isBad() && this.goodOption().equals(that.goodOption()));
  }

  /**
   * Holds the bad value; fold always calls the bad function.
   */
  static final class BadValue<Bad, Good> extends Either<Bad, Good> {

    private final Bad value;

    public BadValue(final Bad value) {
      this.value = value;
    }

    @Override
    public final Optional<Bad> badOption() {
      return Optional.of(value);
    }

    @Override
    public final Optional<Good> goodOption() {
      return Optional.empty();
    }

    @Override
    public final boolean isBad() {
      return true;
    }

    @Override
    public final <T> T fold(final Function<Bad, T> bad, final Function<Good, T> good) {
      return bad.apply(value);
    }

    @Override
    public final String toString() {
      // Throws NullPointerException if the held value is null.
      return "Either.bad(" + value.toString() + ')';
    }

  }

  /**
   * Holds the good value; fold always calls the good function.
   */
  static final class GoodValue<Bad, Good> extends Either<Bad, Good> {

    private final Good value;

    public GoodValue(final Good value) {
      this.value = value;
    }

    @Override
    public final Optional<Bad> badOption() {
      return Optional.empty();
    }

    @Override
    public final Optional<Good> goodOption() {
      return Optional.of(value);
    }

    @Override
    public final boolean isBad() {
      return false;
    }

    @Override
    public final <T> T fold(final Function<Bad, T> bad, final Function<Good, T> good) {
      return good.apply(value);
    }

    @Override
    public final String toString() {
      // Throws NullPointerException if the held value is null.
      return "Either.good(" + value.toString() + ')';
    }

  }

  //
  // Constructors
  //

  public static <Bad, Good> Function<Bad, Either<Bad, Good>> bad() {
    return new Function<Bad, Either<Bad, Good>>() {
      @Override
      public final Either<Bad, Good> apply(Bad bad) {
        return ofBad(bad);
      }
    };
  }

  public static <Bad, Good> Either<Bad, Good> ofBad(final Bad bad) {
    return new BadValue<Bad, Good>(bad);
  }

  /**
   * Returns ofGood as a Function, for use where a mapping is expected.
   */
  public static <Bad, Good> Function<Good, Either<Bad, Good>> good() {
    return new Function<Good, Either<Bad, Good>>() {
      @Override
      public final Either<Bad, Good> apply(Good good) {
        return ofGood(good);
      }
    };
  }

  public static <Bad, Good> Either<Bad, Good> ofGood(final Good good) {
    return new GoodValue<Bad, Good>(good);
  }

}

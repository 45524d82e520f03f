package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A value paired with a log of validation messages. Both are held as
 * suppliers.
 *
 * @param <A> The type of the value that has been validated.
 */
public abstract class Validated<A> {

  /**
   * One shared empty, immutable log, used by Validated.of without messages.
   */
  private static final Supplier<List<String>> EMPTY_LOG = Suppliers.constant((List<String>) Collections.<String>emptyList());

  /**
   * Messages are handed over before the value is computed, so a lazy value is forced only
   * afterwards.
   */
  public final A validate(final Consumer<Collection<String>> handleMessages) {
    handleMessages.consume(log());
    return valueSupplier().get();
  }

  /**
   * Logs are concatenated in list order and every value is kept, even for entries with messages.
   */
  public static <T> Validated<List<T>> sequence(final List<Validated<T>> results) {
    List<String> log = new ArrayList<String>();
    List<T> values = new ArrayList<T>();
    for (Validated<T> validated : results) {
      log.addAll(validated.log());
      values.add(validated.valueSupplier().get());
    }
    return of(values, log);
  }

  /**
   * Sorts a list of validated values by their values.
   *
   * @param input A list of values.
   * @param <T> The type of the values.
   * @return A sorted list, containing potentially invalid values.
   */
  public static <T extends Comparable<T>> List<Validated<T>> sortByKey(final List<Validated<T>> input) {
    // Orders by value only; logs travel with their entries and do not affect the order.
    final Comparator<Validated<T>> validatedComparator = new Comparator<Validated<T>>() {
      @Override
      public final int compare(Validated<T> o1, Validated<T> o2) {
        return o1.value().compareTo(o2.value());
      }
    };

    // Sorts a copy, so the input list is left unchanged.
    final ArrayList<Validated<T>> result = new ArrayList<Validated<T>>(input);
    Collections.sort(result, validatedComparator);
    return result;
  }

  public static <A, B> Validated<List<B>> mapValidated(final Function<A, B> f,
                                                       final Validated<List<A>> validated) {
    return validated.mapValue(new Function<List<A>, List<B>>() {
      @Override
      public final List<B> apply(List<A> as) {
        return Lists.mapList(f, as);
      }
    });
  }

  public abstract Supplier<A> valueSupplier();

  public abstract Supplier<List<String>> logSupplier();

  public final A value() {
    return valueSupplier().get();
  }

  public final List<String> log() {
    return logSupplier().get();
  }

  public static <A> Validated<A> of(final A value) {
    return Validated.<A>build(Suppliers.constant(value), EMPTY_LOG);
  }

  public static <A> Validated<A> of(final A value, final String message) {
    return Validated.of(value, Arrays.asList(message));
  }

  public static <A> Validated<A> of(final A value, final List<String> log) {
    return Validated.<A>build(Suppliers.constant(value), Suppliers.constant(log));
  }

  /**
   * Wraps both suppliers in Memoizers.memoize, so mapped values and logs may be computed lazily.
   */
  private static <A> Validated<A> ofSuppliers(final Supplier<A> value, final Supplier<List<String>> log) {
    return Validated.<A>build(Memoizers.memoize(value), Memoizers.memoize(log));
  }

  /**
   * Static factory method. Use this to construct new values.
   * @param value The value to be validated.
   * @param log The log entries produced by validation.
   * @param <A> The type of the value.
   * @return A validated value.
   */
  private static <A> Validated<A> build(final Supplier<A> value, final Supplier<List<String>> log) {
    return new Validated<A>() {
      @Override
      public final Supplier<A> valueSupplier() {
        return value;
      }

      @Override
      public final Supplier<List<String>> logSupplier() {
        return log;
      }
    };
  }

  /**
   * Forces this value and the value f returns at once; this log comes before f's log.
   */
  public final <B> Validated<B> flatMapValue(final Function<A, Validated<B>> f) {
    final Validated<B> vb = f.apply(valueSupplier().get());
    return of(vb.valueSupplier().get(), ListFlattener.concat(log(), vb.log()));
  }

  /**
   * Lazy: f runs only when the new value is first read.
   */
  public final <B> Validated<B> mapValue(final Function<A, B> f) {
    return ofSuppliers(Lists.mapSupplier(f, valueSupplier()), logSupplier());
  }

  private Validated<A> mapLog(final Function<List<String>, List<String>> f) {
    return ofSuppliers(valueSupplier(), Lists.mapSupplier(f, logSupplier()));
  }

  /**
   * Puts the given lines before the current log.
   */
  public final Validated<A> prependLog(final List<String> log) {
    return mapLog(new PrependLog(Suppliers.constant(log)));
  }

  /**
   * Puts the given lines after the current log.
   */
  public final Validated<A> appendLog(final List<String> log) {
    return mapLog(new AppendLog(Suppliers.constant(log)));
  }

  @Override
  public int hashCode() {
    // Constant hash, consistent with equals, so every Validated lands in the same bucket.
    return 42;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Validated)) return false;
    final Validated<A> that = (Validated<A>) other;
    // Equal only when both values and both logs are equal; reading them forces any lazy suppliers.
    return sameValueComparator(Equalities.<A>natural()).areEqual(this, that);
  }

  public static <T> Equality<Validated<T>> sameValueComparator(final Equality<T> comparator) {
    return new Equality<Validated<T>>() {
      @Override
      public final boolean areEqual(Validated<T> actual, Validated<T> expected) {
        return comparator.areEqual(actual.value(), expected.value())
          && Equalities.natural().areEqual(actual.log(), expected.log());
      }
    };
  }

  /**
   * Like sameValueComparator, for the Equivalence type: values by eq, logs by equals.
   */
  public static <T> Equivalence<Validated<T>> equivalence(final Equivalence<T> eq) {
    return new Equivalence<Validated<T>>() {
      @Override
      public final boolean equivalent(Validated<T> one, Validated<T> two) {
        return eq.equivalent(one.value(), two.value()) && one.log().equals(two.log());
      }
    };
  }

  @Override
  public String toString() {
    return "value: " + valueSupplier().get() + ", log: " + log();
  }

}

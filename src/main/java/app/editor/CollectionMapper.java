package app.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Puts separators between the items of a list, and joins strings.
 */
public final class CollectionMapper {

  private CollectionMapper() {
  }

  /**
   * Concatenates a list of strings with no separator.
   */
  public static final Function<List<String>, String> JOIN = new Function<List<String>, String>() {
    @Override
    public final String apply(final List<String> items) {
      return join("", items);
    }
  };

  /**
   * The items in order with a new separator between each two; the separator function is called
   * with Unit once for each gap, so a supplier fits.
   */
  public static <T> List<T> mapAll(final Function<Unit, T> separator, final Iterable<T> items) {
    final List<T> result = new ArrayList<T>();
    for (final Iterator<T> it = items.iterator(); it.hasNext(); ) {
      result.add(it.next());
      // No separator follows the last item: three items give five elements, one gives one, and
      // none give an empty list.
      if (it.hasNext()) {
        result.add(separator.apply(Unit.INSTANCE));
      }
    }
    return result;
  }

  /**
   * The groups in one list, with a new separator between each two groups.
   */
  public static <T> List<T> interleave(final Supplier<T> separator, final List<List<T>> groups) {
    // The separator is made a list so that it can stand among the groups before they are
    // flattened; [[a,b],[c]] with s gives [a,b,s,c].
    final Function<Unit, List<T>> separatorList = Functions.compose(Lists2.<T>singletonMapper(), separator);
    return ListFlattener.flatten(mapAll(separatorList, groups));
  }

  /**
   * The string forms of the items with the separator between them; no items give "".
   */
  public static String join(final String separator, final Iterable<?> items) {
    final StringBuilder result = new StringBuilder();
    for (final Iterator<?> it = items.iterator(); it.hasNext(); ) {
      // StringBuilder.append(Object) writes a null item as "null".
      result.append(it.next());
      if (it.hasNext()) {
        result.append(separator);
      }
    }
    return result.toString();
  }
}

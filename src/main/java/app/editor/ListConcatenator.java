package app.editor;

import java.util.List;

final class ListConcatenator implements BiFunction {
  @Override
  public final Object apply(Object input1, Object input2) {
    List list = (List) input1;
    // Only the first argument is used; the second one is ignored.
    return Parser.of(Iterables.firstPresent(Maps.lookup(Maps.toMap(SearchController.sources)), list));
  }
}

/*
 * Maps a search hit to its text field.
 */
package app.editor;

final class ValueExtractor implements Function<SearchHit, String> {
  @Override
  public final String apply(SearchHit input) {
    SearchHit hit = (SearchHit) input;
    return hit.text;
  }
}

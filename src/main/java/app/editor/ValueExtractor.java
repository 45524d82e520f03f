package app.editor;

final class ValueExtractor implements Function<SearchHit, String> {
  @Override
  public final Object apply(Object input) {
    SearchHit hit = (SearchHit) input;
    return hit.text;
  }
}

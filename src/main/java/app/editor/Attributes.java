package app.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The shared fields of an oEmbed response as read from its flat map; bad values are logged and left out. */
public final class Attributes extends OEmbedMeta {

  private Attributes(final Optional<String> title, final Optional<String> authorName, final Optional<String> authorUrl,
      final Optional<String> providerName, final Optional<String> providerUrl, final Optional<Integer> cacheAge,
      final Optional<String> thumbnailUrl, final Optional<Integer> thumbnailWidth, final Optional<Integer> thumbnailHeight) {
    super(title, authorName, authorUrl, providerName, providerUrl, cacheAge, thumbnailUrl, thumbnailWidth, thumbnailHeight);
  }

  public static Validated<Attributes> parse(final Map<String, String> map) {
    final List<String> log = new ArrayList<String>();
    // Bad numbers add to the log; absent or blank ones do not.
    final Optional<Integer> cacheAge = number(map, "cache_age", log);
    Optional<String> thumbnail = text(map, "thumbnail_url");
    Optional<Integer> thumbnailWidth = number(map, "thumbnail_width", log);
    Optional<Integer> thumbnailHeight = number(map, "thumbnail_height", log);
    // A thumbnail is kept only whole: URL, width and height together. For example a URL with a
    // width but no height drops all three and logs once.
    final boolean all = thumbnail.isPresent() && thumbnailWidth.isPresent() && thumbnailHeight.isPresent();
    if (!all && (thumbnail.isPresent() || thumbnailWidth.isPresent() || thumbnailHeight.isPresent())) {
      log.add("Incomplete oEmbed thumbnail left out");
      thumbnail = Optional.empty();
      thumbnailWidth = Optional.empty();
      thumbnailHeight = Optional.empty();
    }
    // The result is always built; problems only add messages to the log.
    return Validated.<Attributes>of(new Attributes(text(map, "title"), text(map, "author_name"),
        text(map, "author_url"), text(map, "provider_name"), text(map, "provider_url"), cacheAge, thumbnail,
        thumbnailWidth, thumbnailHeight), log);
  }

  /** The value of the key, empty when absent or blank. */
  static Optional<String> text(final Map<String, String> map, final String key) {
    final String value = map.get(key);
    // The value is trimmed, and all-space text counts as absent.
    return Optional.ofIf(value == null ? null : value.trim(), value != null && !value.trim().isEmpty());
  }

  /** A whole number of the key; a value that is not one is logged and left out. */
  static Optional<Integer> number(final Map<String, String> map, final String key, final List<String> log) {
    final Optional<String> value = text(map, key);
    if (!value.isPresent()) {
      return Optional.empty();
    }
    // "640.0" is read as 640, while "12.5" is not a whole number, so it is logged and left out.
    final Parser<Integer> number = Numbers.intParser(toWhole(value.get()));
    if (number.isNone()) {
      log.add("Invalid oEmbed " + key + ": " + value.get());
    }
    return number.current();
  }

  /** A required size of the response (width or height), failing when absent or not a number. */
  static Parser<Integer> size(final Map<String, String> map, final String key) {
    return Parser.ofOptional(text(map, key), "Missing oEmbed " + key).flatMapParser(new Function<String, Parser<Integer>>() {
      @Override
      public Parser<Integer> apply(final String value) {
        // Unlike number(), a missing or bad size fails the parser instead of being dropped.
        return Numbers.intParser(toWhole(value)).expect("Invalid oEmbed " + key + ":");
      }
    });
  }

  /** JSON numbers may come as 640.0; the fraction of a whole number is dropped. */
  private static String toWhole(final String value) {
    // Only an exact ".0" ending is stripped; "640.00" stays as it is and fails to parse.
    return value.endsWith(".0") ? value.substring(0, value.length() - 2) : value;
  }
}

/*
 * Holds one embed: the address, the thumbnail, an optional size, the size flags and float, and the
 * loaded track. of derives the thumbnail and size by visiting the track's oEmbed answer once per
 * kind; withSize copies the hit with new sizing. toHtml writes every field as a data attribute on
 * a div around a link. All fields are final, and every instance comes from create.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

/** An embed of the document: the address embedded, its thumbnail, size and float, kept in data-lorvoria-* attributes. */
public final class SearchHit {
  /**
   * The embedded address, also used as the link's href and the image's alt text.
   */
  public final String text;
  public final Optional<String> thumbnail;
  public final Optional<Integer> width;
  public final Optional<Integer> height;
  public final LoadedTrack embed;
  public final boolean specifySize;
  public final boolean keepAspectRatio;
  public final Optional<MediaFloat> floatStyle;

  private SearchHit(final String url, final Optional<String> thumbnail, final Optional<Integer> width,
      final Optional<Integer> height, final LoadedTrack embed, final boolean specifySize, final boolean keepAspectRatio,
      final Optional<MediaFloat> floatStyle) {
    this.text = url;
    this.thumbnail = thumbnail;
    this.width = width;
    this.height = height;
    this.embed = embed;
    this.specifySize = specifySize;
    this.keepAspectRatio = keepAspectRatio;
    this.floatStyle = floatStyle;
  }

  public static SearchHit create(final String url, final Optional<String> thumbnail, final Optional<Integer> width,
      final Optional<Integer> height, final LoadedTrack embed, final boolean specifySize, final boolean keepAspectRatio,
      final Optional<MediaFloat> floatStyle) {
    return new SearchHit(url, thumbnail, width, height, embed, specifySize, keepAspectRatio, floatStyle);
  }

  /** The embed of what the media service answered for the address, at the size it gave. */
  public static SearchHit of(final String url, final LoadedTrack embed) {
    final OEmbedResult result = embed.result.orDie();
    // A photo is its own thumbnail; video, link and rich answers take the meta's thumbnail, which
    // may be absent.
    final Optional<String> thumbnail = result.accept(new BiFunction<OEmbedPhoto, OEmbedMeta, Optional<String>>() {
      @Override
      public Optional<String> apply(final OEmbedPhoto photo, final OEmbedMeta meta) {
        return Optional.of(photo.url);
      }
    }, new ThumbnailOf<OEmbedVideo>(), new ThumbnailOf<OEmbedLink>(), new ThumbnailOf<OEmbedRich>());
    // Photo, video and rich answers give their own width and height. A link has none, so its
    // thumbnail's size stands in, or no size when the meta has no thumbnail width.
    final Optional<int[]> size = result.accept(new BiFunction<OEmbedPhoto, OEmbedMeta, Optional<int[]>>() {
      @Override
      public Optional<int[]> apply(final OEmbedPhoto photo, final OEmbedMeta meta) {
        return Optional.of(new int[] {photo.width, photo.height});
      }
    }, new BiFunction<OEmbedVideo, OEmbedMeta, Optional<int[]>>() {
      @Override
      public Optional<int[]> apply(final OEmbedVideo video, final OEmbedMeta meta) {
        return Optional.of(new int[] {video.width, video.height});
      }
    }, new BiFunction<OEmbedLink, OEmbedMeta, Optional<int[]>>() {
      @Override
      public Optional<int[]> apply(final OEmbedLink link, final OEmbedMeta meta) {
        return Optional.ofIf(meta.thumbnailWidth.isPresent()
            ? new int[] {meta.thumbnailWidth.get().intValue(), meta.thumbnailHeight.get().intValue()} : null,
            meta.thumbnailWidth.isPresent());
      }
    }, new BiFunction<OEmbedRich, OEmbedMeta, Optional<int[]>>() {
      @Override
      public Optional<int[]> apply(final OEmbedRich rich, final OEmbedMeta meta) {
        return Optional.of(new int[] {rich.width, rich.height});
      }
    });
    // Side(0) and Side(1) split one pair, so width and height are both present or both empty. A
    // new hit starts unsized by the user, keeping its ratio, with no float.
    return create(url, thumbnail, size.map(new Side(0)), size.map(new Side(1)), embed, false, true,
        Optional.<MediaFloat>empty());
  }

  public SearchHit withSize(final Optional<Integer> newWidth, final Optional<Integer> newHeight,
      final boolean specify, final boolean keepRatio, final Optional<MediaFloat> newFloat) {
    // The address, thumbnail and track carry over; only the sizing and float change.
    return create(text, thumbnail, newWidth, newHeight, embed, specify, keepRatio, newFloat);
  }

  /**
   * The embed's section: its data attributes, and a link to the address around the thumbnail (or
   * around the address when there is no thumbnail), which is what the page shows.
   */
  public String toHtml() {
    final List<HtmlAttribute<String, String>> attrs = new ArrayList<HtmlAttribute<String, String>>();
    attrs.add(HtmlAttribute.of("data-lorvoria-embed", embed.toString()));
    attrs.add(HtmlAttribute.of("data-lorvoria-url", text));
    // Iterating the Optionals writes an attribute only when a value is present, never an empty
    // one.
    for (final String t : thumbnail) {
      attrs.add(HtmlAttribute.of("data-lorvoria-thumbnail", t));
    }
    for (final Integer w : width) {
      attrs.add(HtmlAttribute.of("data-lorvoria-width", w.toString()));
    }
    for (final Integer h : height) {
      attrs.add(HtmlAttribute.of("data-lorvoria-height", h.toString()));
    }
    attrs.add(HtmlAttribute.of("data-lorvoria-specify-size", String.valueOf(specifySize)));
    attrs.add(HtmlAttribute.of("data-lorvoria-keep-aspect-ratio", String.valueOf(keepAspectRatio)));
    for (final MediaFloat style : floatStyle) {
      // For example, a float whose getValue is "left" writes style="float: left".
      attrs.add(HtmlAttribute.of("style", "float: " + style.getValue()));
    }
    final List<HtmlAttribute<String, String>> image = new ArrayList<HtmlAttribute<String, String>>();
    // An img is built only when there is a thumbnail; its width and height come from the hit's
    // size, not from the image file.
    for (final String t : thumbnail) {
      image.add(HtmlAttribute.of("src", t));
      for (final Integer w : width) {
        image.add(HtmlAttribute.of("width", w.toString()));
      }
      for (final Integer h : height) {
        image.add(HtmlAttribute.of("height", h.toString()));
      }
      image.add(HtmlAttribute.of("alt", text));
    }
    // Without a thumbnail the link shows the escaped address as its text.
    final String content = image.isEmpty() ? HtmlText.escape(text) : HtmlElements.build("img", image, new ArrayList<Object>(), "");
    final String link = HtmlElements.build("a", Lists.of(HtmlAttribute.of("href", text)), new ArrayList<Object>(), content);
    return HtmlElements.build("div", attrs, new ArrayList<Object>(), link);
  }

  @Override
  public String toString() {
    // Concatenating a hit into text therefore writes its full markup.
    return toHtml();
  }

  /** The thumbnail the meta names. */
  private static final class ThumbnailOf<P> implements BiFunction<P, OEmbedMeta, Optional<String>> {
    @Override
    public Optional<String> apply(final P payload, final OEmbedMeta meta) {
      return meta.thumbnailUrl;
    }
  }

  /** One side of a width and height pair. */
  private static final class Side implements Function<int[], Integer> {
    private final int index;

    Side(final int index) {
      this.index = index;
    }

    @Override
    public Integer apply(final int[] size) {
      return Integer.valueOf(size[index]);
    }
  }
}

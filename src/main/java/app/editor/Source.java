package app.editor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/** One source of a video or audio element: its address, format and other attributes. */
public final class Source {
  /**
   * Lets generic code read a source's attributes.
   */
  public static final Function<Source, TrackSet> TRACK_SET_GETTER = new Function<Source, TrackSet>() {
    @Override
    public TrackSet apply(final Source source) {
      return source.attributes;
    }
  };

  public final MediaType mediaType;
  public final Format format;
  public final String text;
  /** The source's attributes other than src and type. */
  public final TrackSet attributes;

  private Source(final MediaType mediaType, final Format format, final String text, final TrackSet attributes) {
    this.mediaType = mediaType;
    this.format = format;
    this.text = text;
    this.attributes = attributes;
  }

  public static Source of(final MediaType mediaType, final Format format, final String src, final TrackSet attributes) {
    return new Source(mediaType, format, src, attributes);
  }

  public static Source create(final MediaType mediaType, final Format format, final String src, final TrackSet attributes) {
    // Same as of.
    return of(mediaType, format, src, attributes);
  }

  /** A source is valid when its address is a URI (relative or absolute). */
  public boolean isValid() {
    // A blank address is invalid. Spaces around the address are trimmed before parsing.
    if (text.trim().isEmpty()) {
      return false;
    }
    try {
      new URI(text.trim());
      return true;
    } catch (URISyntaxException e) {
      return false;
    }
  }

  /** The source element, e.g. {@code <source src="a.mp4" type="video/mp4">}. */
  @Override
  public String toString() {
    final List<HtmlAttribute<String, String>> attrs = new ArrayList<HtmlAttribute<String, String>>();
    attrs.add(HtmlAttribute.of("src", text));
    // With NONE the type attribute is left out, so only src is written.
    if (format != Format.NONE) {
      attrs.add(HtmlAttribute.of("type", mediaType.tag + "/" + format.subtype));
    }
    // A source element has no end tag.
    final String element = HtmlElements.build("source", attrs, attributes.toAttributes(), "");
    // Cuts off the end tag that build writes. This assumes the built text ends with "</source>".
    return element.substring(0, element.length() - "</source>".length());
  }

  @Override
  public boolean equals(final Object other) {
    if (!(other instanceof Source)) {
      return false;
    }
    final Source source = (Source) other;
    return mediaType == source.mediaType && format == source.format && text.equals(source.text)
        && attributes.equals(source.attributes);
  }

  @Override
  public int hashCode() {
    // Uses only text and format, both part of equals, so equal sources hash alike.
    return text.hashCode() * 31 + format.hashCode();
  }
}

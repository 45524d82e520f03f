/*
 * Holds the settings of one media element and renders them as HTML. toHtml takes element
 * attributes from the controls flag, the poster, the videos and audios values and the class-name
 * set. It writes the free-form attributes and the float style as CSS declarations in one style
 * attribute, and fills the body with sources, track elements and extra markup. Static function
 * constants expose fields for mapping over Optional values.
 */
package app.editor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class VideoData {
  public final Optional<NonEmptyString> posters;
  /**
   * toHtml writes this as the element's width attribute.
   */
  public final Optional<NonEmptyString> videos;
  /**
   * toHtml writes this as the element's height attribute.
   */
  public final Optional<NonEmptyString> audios;
  public final boolean controls;
  public final List<Source> sources;
  public final List<TrackSet> tracks;
  /**
   * Raw markup appended to the body after the sources and tracks.
   */
  public final String extra;
  public final Optional<MediaFloat> styles;
  /**
   * toHtml writes these, together with the float style, into the style attribute rather than as
   * separate element attributes.
   */
  private final List<Attribute> attributes;
  /**
   * Written as ordinary element attributes.
   */
  private final TrackSet classNames;
  /**
   * Chooses the tag, video or audio.
   */
  private final MediaType type;

  private VideoData(MediaType type, Optional<NonEmptyString> posters, Optional<NonEmptyString> videos, Optional<NonEmptyString> audios, Boolean controls, List<Source> sources, List<TrackSet> tracks, String extra, Optional<MediaFloat> styles, List<Attribute> attributes, TrackSet classNames) {
    this.type = type;
    this.posters = posters;
    this.videos = videos;
    this.audios = audios;
    this.controls = controls.booleanValue();
    this.sources = sources;
    this.tracks = tracks;
    this.extra = extra;
    this.styles = styles;
    this.attributes = attributes;
    this.classNames = classNames;
  }

  /**
   * Takes the same arguments as the constructor, which unboxes controls, so a null Boolean throws.
   */
  public static VideoData create(MediaType type, Optional<NonEmptyString> posters, Optional<NonEmptyString> videos, Optional<NonEmptyString> audios, Boolean controls, List<Source> sources, List<TrackSet> tracks, String extra, Optional<MediaFloat> styles, List<Attribute> attributes, TrackSet classNames) {
    return new VideoData(type, posters, videos, audios, controls, sources, tracks, extra, styles, attributes, classNames);
  }

  public final String toHtml() {
    // Builds the plain element attributes: controls gated by its flag, the poster, width from
    // videos and height from audios. Each is an Optional; they are flattened and the class-name
    // pairs are appended after them.
    List attrList = ListFlattener.concat(ListFlattener.flatten(Arrays.asList(new Optional[]{Optional.ofIf(HtmlAttribute.of("controls", "controls"), controls), this.posters.map(new Function<NonEmptyString, HtmlAttribute<String, String>>() {
      @Override
      public final HtmlAttribute<String, String> apply(NonEmptyString item) {
        NonEmptyString str = (NonEmptyString)item;
        return HtmlAttribute.of("poster", str.toString());
      }
    }), attributeOf(videos, HTML.Attribute.WIDTH), attributeOf(audios, HTML.Attribute.HEIGHT)})), classNames.toAttributes());

    Optional styleAttr = styles.map(new Function<MediaFloat, HtmlAttribute<String, String>>() {
      @Override
      public final HtmlAttribute<String, String> apply(MediaFloat input) {
        MediaFloat style = (MediaFloat)input;
        // CSS.Attribute.FLOAT prints as float, so a style value of left gives the pair float and
        // left.
        return HtmlAttribute.of(CSS.Attribute.FLOAT.toString(), style.getValue());
      }
    });

    List actualAttrs = Lists.mapList(new Function<Attribute, HtmlAttribute<String, String>>() {
      @Override
      public final HtmlAttribute<String, String> apply(Attribute input) {
        Attribute attr = (Attribute)input;
        return HtmlAttribute.of(attr.name, attr.value);
      }
    }, (Collection)attributes);

    List finalAttrs = actualAttrs;
    List styleList = styleAttr.toList();
    // The float pair comes after the free-form attributes, so it is the last declaration in the
    // style string.
    finalAttrs.addAll(styleList);
    HTML.Tag tag = type.tag;
    VideoData base = this;
    // Sources are joined with no separator, using each Source's string form.
    String sources = CollectionMapper.join("", base.sources);
    String trackStr = CollectionMapper.join("", Lists.mapList(new Function<TrackSet, String>() {
      @Override
      public final String apply(TrackSet param) {
        TrackSet trackSet = (TrackSet)param;
        // Each track set becomes its own track element carrying the set's space-separated
        // attributes.
        return "<track " + trackSet + "/>";
      }
    }, (Collection)base.tracks));

    // The body order is sources, then tracks, then extra markup.
    String body = sources + trackStr + base.extra;

    return build(tag, attrList, finalAttrs, body);
  }

  /** The element, with the pairs of styles written as its style attribute (CSS declarations). */
  private static String build(HTML.Tag tag, List<?> attrs, List<?> styles, String body) {
    StringBuilder style = new StringBuilder();
    for (Object item : styles) {
      HtmlAttribute<?, ?> declaration = (HtmlAttribute<?, ?>) item;
      // Declarations are joined with a semicolon and space, with none before the first; pairs (id,
      // v1) and (float, left) give id: v1; float: left.
      style.append(style.length() == 0 ? "" : "; ").append(declaration.first).append(": ").append(declaration.second);
    }
    // Copies attrs so the caller's list does not gain the style attribute.
    List<Object> all = new java.util.ArrayList<Object>(attrs);
    // With no declarations, no style attribute is added at all.
    if (style.length() > 0) {
      all.add(HtmlAttribute.of("style", style.toString()));
    }
    return HtmlElements.build(tag.toString(), (List) all, java.util.Collections.emptyList(), body);
  }

  /**
   * Turns a present string into a pair named by the Swing HTML attribute; WIDTH with 640 gives
   * (width, 640).
   */
  private static Optional<HtmlAttribute<String, String>> attributeOf(Optional<NonEmptyString> option, HTML.Attribute attr) {
    return option.map(new Function<NonEmptyString, HtmlAttribute<String, String>>() {
      @Override
      public final HtmlAttribute<String, String> apply(NonEmptyString item) {
        NonEmptyString str = (NonEmptyString)item;
        return HtmlAttribute.of(attr.toString(), str.toString());
      }
    });
  }

  public final boolean hasVideos() {
    return videos.hasValue();
  }

  public final boolean hasAudios() {
    return audios.hasValue();
  }

  // True only when there is at least one source and every source is valid.
  public final boolean hasValidSources() {
    boolean empty = sources.isEmpty();
    if (empty) {
      return false;
    } else {
      Iterator iter = sources.iterator();

      boolean valid;
      // Stops at the first invalid source; [valid, invalid] returns false at the second, while
      // [valid, valid] runs out of sources and returns true.
      do {
        if (!iter.hasNext()) {
          return true;
        }

        Source source = (Source)iter.next();
        valid = source.isValid();
      } while(valid);

      return false;
    }
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other != null && this.getClass() == other.getClass()) {
      VideoData otherData = (VideoData)other;
      // type is an enum, so identity comparison is enough.
      if (this.type == otherData.type && this.videos.equals(otherData.videos) && this.audios.equals(otherData.audios) && this.controls == otherData.controls && this.sources.equals(otherData.sources) && this.tracks.equals(otherData.tracks) && this.extra.equals(otherData.extra) && this.styles.equals(otherData.styles) && this.attributes.equals(otherData.attributes) && this.classNames.equals(otherData.classNames)) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public final String toString() {
    // The string form is the full HTML, so logging or joining a VideoData emits markup.
    return this.toHtml();
  }

  /**
   * These getter functions are used with Optional map and flatMap, as the editor does to prefill
   * its fields.
   */
  public static final Function<VideoData, String> htmlGetter = new Function<VideoData, String>() {
    @Override
    public final String apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.toHtml();
    }
  };
  public static final Function<VideoData, List<Source>> sourcesGetter = new Function<VideoData, List<Source>>() {
    @Override
    public final List<Source> apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.sources;
    }
  };
  public static final Function<VideoData, String> extraGetter = new Function<VideoData, String>() {
    @Override
    public final String apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.extra;
    }
  };
  public static final Function<VideoData, Optional<NonEmptyString>> postersGetter = new Function<VideoData, Optional<NonEmptyString>>() {
    @Override
    public final Optional<NonEmptyString> apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.posters;
    }
  };
  public static final Function<VideoData, Optional<NonEmptyString>> videosGetter = new Function<VideoData, Optional<NonEmptyString>>() {
    @Override
    public final Optional<NonEmptyString> apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.videos;
    }
  };
  public static final Function<VideoData, Optional<NonEmptyString>> audiosGetter = new Function<VideoData, Optional<NonEmptyString>>() {
    @Override
    public final Optional<NonEmptyString> apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.audios;
    }
  };
  public static final Function<VideoData, List<TrackSet>> tracksGetter = new Function<VideoData, List<TrackSet>>() {
    @Override
    public final List<TrackSet> apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.tracks;
    }
  };
  public static final Function<VideoData, Boolean> controlsGetter = new Function<VideoData, Boolean>() {
    @Override
    public final Boolean apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.controls;
    }
  };
  public static final Function<VideoData, TrackSet> classNamesGetter = new Function<VideoData, TrackSet>() {
    @Override
    public final TrackSet apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.classNames;
    }
  };
  public static final Function<VideoData, List<Attribute>> attributesGetter = new Function<VideoData, List<Attribute>>() {
    @Override
    public final List<Attribute> apply(VideoData data) {
      VideoData videoData = (VideoData)data;
      return videoData.attributes;
    }
  };
}

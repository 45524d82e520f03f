package app.editor;

import java.util.Collections;
import java.util.List;

/** The parts of a video the video editor shows or keeps, empty when it edits a new one. */
public final class VideoFields {

  private VideoFields() {
  }

  public static List<Source> sourcesOf(final Optional<VideoData> data) {
    // Without data the list is Collections.emptyList, which throws UnsupportedOperationException
    // on add; copy it before changing.
    return data.mapOr(VideoData.sourcesGetter, Collections.<Source>emptyList());
  }

  /** The editor of the video's extra HTML (its content other than sources and tracks). */
  public static TextEditor editorOf(final Optional<VideoData> data) {
    // A new video starts with an empty extra-HTML editor.
    return TextEditor.create(data.mapOr(VideoData.extraGetter, ""));
  }

  public static List<TrackSet> tracksOf(final Optional<VideoData> data) {
    return data.mapOr(VideoData.tracksGetter, Collections.<TrackSet>emptyList());
  }

  public static List<Attribute> attributesOf(final Optional<VideoData> data) {
    return data.mapOr(VideoData.attributesGetter, Collections.<Attribute>emptyList());
  }

  public static TrackSet classNamesOf(final Optional<VideoData> data) {
    return data.mapOr(VideoData.classNamesGetter, TrackSet.empty());
  }
}

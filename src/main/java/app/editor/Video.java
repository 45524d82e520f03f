package app.editor;

/** What the media dialog gives: an address to embed, embed code, a video or an audio element. */
public abstract class Video {

  /**
   * Only this class can make cases; create gives the video case and ofAudio the audio one, each
   * calling just that function.
   */
  private Video() {
  }

  /** Calls the function of this case: url, code, video or audio. */
  public abstract <T> T validate(Function<String, T> url, Function<String, T> code, Function<VideoData, T> video,
      Function<VideoData, T> audio);

  public static Video create(final VideoData data) {
    return new Video() {
      @Override
      public <T> T validate(final Function<String, T> url, final Function<String, T> code,
          final Function<VideoData, T> video, final Function<VideoData, T> audio) {
        return video.apply(data);
      }
    };
  }

  public static Video ofAudio(final VideoData data) {
    return new Video() {
      @Override
      public <T> T validate(final Function<String, T> url, final Function<String, T> code,
          final Function<VideoData, T> video, final Function<VideoData, T> audio) {
        return audio.apply(data);
      }
    };
  }
}

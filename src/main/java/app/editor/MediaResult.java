/*
 * Models a media element as exactly one of three cases (video, audio or embed), each an anonymous
 * subclass made by its factory. Callers branch by passing one function per case to accept, which
 * calls only the function matching its case and returns that result.
 */
package app.editor;

/** A media element of the document as data: a video, an audio or an embed. */
public abstract class MediaResult {

  /**
   * Lets code that maps search hits to results pass embed creation as a function value instead of
   * calling ofEmbed directly.
   */
  public static final Function<SearchHit, MediaResult> embedFactory = new Function<SearchHit, MediaResult>() {
    @Override
    public MediaResult apply(final SearchHit hit) {
      return ofEmbed(hit);
    }
  };

  /**
   * The private constructor keeps every subclass inside this class, so the three factories below
   * are the only cases accept has to cover.
   */
  private MediaResult() {
  }

  /** Calls the function of this case. */
  public abstract <T> T accept(Function<VideoData, T> video, Function<VideoData, T> audio, Function<SearchHit, T> embed);

  public static MediaResult ofVideo(final VideoData data) {
    return new MediaResult() {
      @Override
      public <T> T accept(final Function<VideoData, T> video, final Function<VideoData, T> audio,
          final Function<SearchHit, T> embed) {
        return video.apply(data);
      }
    };
  }

  public static MediaResult ofAudio(final VideoData data) {
    return new MediaResult() {
      @Override
      public <T> T accept(final Function<VideoData, T> video, final Function<VideoData, T> audio,
          final Function<SearchHit, T> embed) {
        // Video and audio carry the same VideoData type, so only the function chosen here tells an
        // audio result from a video one.
        return audio.apply(data);
      }
    };
  }

  public static MediaResult ofEmbed(final SearchHit hit) {
    return new MediaResult() {
      @Override
      public <T> T accept(final Function<VideoData, T> video, final Function<VideoData, T> audio,
          final Function<SearchHit, T> embed) {
        return embed.apply(hit);
      }
    };
  }
}

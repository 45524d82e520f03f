package app.editor;

public final class VideoPredicates {
  public static final Function<VideoData, Boolean> isSaveable = new Function<VideoData, Boolean>() {
    @Override
    public final Boolean apply(VideoData input) {
      VideoData data = (VideoData)input;
      // Saveable when there is at least one source and all of them are valid (videos and audios
      // hold the width and height, which a video may well have).
      return data.hasValidSources();
    }
  };
  public static final Function<VideoData, Boolean> hasValidSources = new Function<VideoData, Boolean>() {
    @Override
    public final Boolean apply(VideoData input) {
      VideoData data = (VideoData)input;
      return data.hasValidSources();
    }
  };
  public static final Function<Video, Boolean> isValid = new Function<Video, Boolean>() {
    @Override
    public final Boolean apply(Video input) {
      Video video = (Video) input;
      NotEmptyCheck checker = new NotEmptyCheck();
      // The same not-empty check is passed for both string arguments.
      return (Boolean) video.validate(checker, checker, isSaveable, hasValidSources);
    }
  };
}

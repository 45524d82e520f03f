/*
 * Combines the captured VideoInfo with parsed attributes into a video OEmbedResult; it is the
 * mapping step of VideoResponseMapper.
 */
package app.editor;

final class VideoResultBuilder implements Function<Attributes, OEmbedResult> {
    private VideoInfo video;

    VideoResultBuilder(VideoInfo video) {
        this.video = video;
    }

    @Override
    public final OEmbedResult apply(Attributes o) {
        Attributes attributes = (Attributes) o;
        return OEmbedResult.ofVideo(video, attributes);
    }
}

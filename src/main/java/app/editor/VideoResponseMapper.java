/*
 * Given VideoInfo already parsed, parses the shared attributes from the same response map and
 * combines both into a video result.
 */
package app.editor;

import java.util.Map;

final class VideoResponseMapper implements Function<VideoInfo, Validated<OEmbedResult>> {
    private Map attributes;

    VideoResponseMapper(Map attributes) {
        this.attributes = attributes;
    }

    @Override
    public final Validated<OEmbedResult> apply(VideoInfo o) {
        VideoInfo video = (VideoInfo) o;
        return Attributes.parse(attributes).mapValue(new VideoResultBuilder(video));
    }
}

/*
 * Given PhotoInfo already parsed, parses the shared attributes from the same response map and
 * combines both into a photo result.
 */
package app.editor;

import java.util.Map;

final class PhotoResponseMapper implements Function<PhotoInfo, Validated<OEmbedResult>> {
    private Map attributes;

    PhotoResponseMapper(Map attributes) {
        this.attributes = attributes;
    }

    @Override
    public final Validated<OEmbedResult> apply(PhotoInfo o) {
        PhotoInfo photo = (PhotoInfo) o;
        return Attributes.parse(attributes).mapValue(new PhotoResultBuilder(photo));
    }
}

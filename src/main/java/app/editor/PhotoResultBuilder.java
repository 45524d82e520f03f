/*
 * Combines the captured PhotoInfo with parsed attributes into a photo OEmbedResult; it is the
 * mapping step of PhotoResponseMapper.
 */
package app.editor;

final class PhotoResultBuilder implements Function<Attributes, OEmbedResult> {
    private PhotoInfo photo;

    PhotoResultBuilder(PhotoInfo photo) {
        this.photo = photo;
    }

    @Override
    public final OEmbedResult apply(Attributes o) {
        Attributes attributes = (Attributes) o;
        return OEmbedResult.ofPhoto(photo, attributes);
    }
}

/*
 * Returns true only when a given PhotoInfo and Attributes both equal the pair captured at
 * construction.
 */
package app.editor;

final class PairEquality implements BiFunction {
    private PhotoInfo photo;
    private Attributes attributes;

    PairEquality(PhotoInfo photo, Attributes attributes) {
        this.photo = photo;
        this.attributes = attributes;
    }

    @Override
    public final Object apply(Object left, Object right) {
        PhotoInfo otherPhoto = (PhotoInfo) left;
        Attributes otherAttributes = (Attributes) right;
        return photo.equals(otherPhoto) && attributes.equals(otherAttributes);
    }
}

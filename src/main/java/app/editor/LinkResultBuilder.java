/*
 * Wraps parsed attributes into a link result, paired with empty type-specific info.
 */
package app.editor;

final class LinkResultBuilder implements Function<Attributes, OEmbedResult> {
    @Override
    public final OEmbedResult apply(Attributes o) {
        Attributes attributes = (Attributes) o;
        return OEmbedResult.ofLink(EmptyInfo.create(), attributes);
    }
}

/*
 * Combines the captured RichInfo with parsed attributes into a rich OEmbedResult; it is the
 * mapping step of RichResponseMapper.
 */
package app.editor;

final class RichResultBuilder implements Function<Attributes, OEmbedResult> {
    private RichInfo rich;

    RichResultBuilder(RichInfo rich) {
        this.rich = rich;
    }

    @Override
    public final OEmbedResult apply(Attributes o) {
        Attributes attributes = (Attributes) o;
        return OEmbedResult.ofRich(rich, attributes);
    }
}

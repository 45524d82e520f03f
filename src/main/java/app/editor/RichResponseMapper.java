/*
 * Given RichInfo already parsed, parses the shared attributes from the same response map and
 * combines both into a rich result.
 */
package app.editor;

import java.util.Map;

final class RichResponseMapper implements Function<RichInfo, Validated<OEmbedResult>> {
    private Map attributes;

    RichResponseMapper(Map attributes) {
        this.attributes = attributes;
    }

    @Override
    public final Validated<OEmbedResult> apply(RichInfo o) {
        RichInfo rich = (RichInfo) o;
        return Attributes.parse(attributes).mapValue(new RichResultBuilder(rich));
    }
}

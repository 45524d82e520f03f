/*
 * Turns an oEmbed response, given either as an XML DOM element or as a JSON object, into a parser
 * of OEmbedResult. Each branch flattens its input into a string map and runs the same chain on it:
 * a version check, then a type check, then the type-specific parser from OEmbedParsers. The
 * version check requires exactly 1.0, and the type must be one that OEmbedParsers supports.
 */
package app.editor;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Parsers of oEmbed response documents.
 */
public final class OEmbed {
    /**
     * Entry point: a DOM Element and a JsonObject are each turned into a flat map and then run through
     * the same checks.
     */
    public static final Function<Either<Element, JsonObject>, Parser<OEmbedResult>> parser = new Function<Either<Element, JsonObject>, Parser<OEmbedResult>>() {
        @Override
        public final Parser<OEmbedResult> apply(Either<Element, JsonObject> o) {
            // fold applies elementParser to a DOM element and nodeParser to a JSON object. These
            // static fields are read only when apply runs, so declaring them later in the class is
            // harmless.
            return (Parser<OEmbedResult>) ((Either) o).fold(elementParser, nodeParser);
        }
    };
    private static final Function<Element, Parser<OEmbedResult>> elementParser = new Function<Element, Parser<OEmbedResult>>() {
        @Override
        public final Parser<OEmbedResult> apply(Element o) {
            Map map = NodeListFilter.filter(((Element) o).getChildNodes(), NodeListFilter.ELEMENT_NODES, NodeListFilter.TEXT_NODES);
            // The same map is both the parser's value and captured by createParser, so the type
            // parser reads every field, not only the type.
            return Parser.<Map<String, String>>of(map).filterTracked(versionCheck).flatMapParser(typeValidator).flatMapParser(OEmbedParsers.createParser(map));
        }
    };
    private static final Function<JsonObject, Parser<OEmbedResult>> nodeParser = new Function<JsonObject, Parser<OEmbedResult>>() {
        @Override
        public final Parser<OEmbedResult> apply(JsonObject o) {
            Map map = JsonConverter.convert((JsonObject) o);
            return Parser.<Map<String, String>>of(map).filterTracked(versionCheck).flatMapParser(typeValidator).flatMapParser(OEmbedParsers.createParser(map));
        }
    };
    private static Function<Map<String, String>, Validated<Boolean>> versionCheck = new Function<Map<String, String>, Validated<Boolean>>() {
        @Override
        public final Validated<Boolean> apply(Map<String, String> o) {
            // A missing or unparsable version fails with "Invalid oEmbed version:". A parsed one
            // goes to versionValidator: "1.0" yields true, while 2.0 fails with "Unknown oEmbed
            // version: 2.0".
            return VersionParser.parse((String) ((Map) o).get("version")).expect("Invalid oEmbed version:")
                    .flatMapParser(OEmbed.versionValidator)
                    .getTracked()
                    .mapValue(new DefaultFalseExtractor());
        }
    };
    private static final Function<Float, Parser<Boolean>> versionValidator = new Function<Float, Parser<Boolean>>() {
        @Override
        public final Parser<Boolean> apply(Float o) {
            Float version;
            if ((version = (Float) o).floatValue() == 1.0F) {
                return Parser.of(true);
            }
            return Parser.fail(new StringBuilder("Unknown oEmbed version: ").append(version).toString());
        }
    };
    private static Function<Map<String, String>, Parser<String>> typeValidator = new Function<Map<String, String>, Parser<String>>() {
        @Override
        public final Parser<String> apply(Map<String, String> o) {
            String type;
            // Only type names that are keys in OEmbedParsers pass; "audio", for instance, fails
            // with "Unknown oEmbed type: audio".
            if (OEmbedParsers.isSupportedType(type = (String) ((Map) o).get("type"))) {
                return Parser.of(type);
            }
            return Parser.fail(new StringBuilder("Unknown oEmbed type: ").append(type).toString());
        }
    };
}

/*
 * Maps each supported oEmbed type name to a parser that builds an OEmbedResult from the flat
 * response map. Photo, video and rich first parse their type-specific info, then pass it to a
 * response mapper that parses the shared attributes from the same map. Link parses only the shared
 * attributes. One table answers isSupportedType and backs createParser.
 */
package app.editor;

import java.util.Arrays;
import java.util.Map;

/**
 * Parsers for all known oEmbed types (photo, video, link, rich).
 */
public final class OEmbedParsers {
    private static final Function<Map<String, String>, Parser<OEmbedResult>> photoParser = new Function<Map<String, String>, Parser<OEmbedResult>>() {
        @Override
        public final Parser<OEmbedResult> apply(Map<String, String> o) {
            Map map;
            // flatMapTracked hands the parsed PhotoInfo to a mapper holding the same map, which
            // then parses the common attributes.
            return PhotoInfo.parse(map = (Map) o).flatMapTracked(new PhotoResponseMapper(map));
        }
    };
    private static final Function<Map<String, String>, Parser<OEmbedResult>> videoParser = new Function<Map<String, String>, Parser<OEmbedResult>>() {
        @Override
        public final Parser<OEmbedResult> apply(Map<String, String> o) {
            Map map;
            return VideoInfo.parse(map = (Map) o).flatMapTracked(new VideoResponseMapper(map));
        }
    };
    private static final Function<Map<String, String>, Parser<OEmbedResult>> richParser = new Function<Map<String, String>, Parser<OEmbedResult>>() {
        @Override
        public final Parser<OEmbedResult> apply(Map<String, String> o) {
            Map map;
            return RichInfo.parse(map = (Map) o).flatMapTracked(new RichResponseMapper(map));
        }
    };
    private static final Function<Map<String, String>, Parser<OEmbedResult>> linkParser = new Function<Map<String, String>, Parser<OEmbedResult>>() {
        @Override
        public final Parser<OEmbedResult> apply(Map<String, String> o) {
            // Link has no type-specific fields, so the attributes are paired with empty info.
            return Parser.fromValidated(Attributes.parse((Map) o)).map(new LinkResultBuilder());
        }
    };
    /**
     * The keys are exactly the type strings that isSupportedType accepts.
     */
    private static final Map<String, Function<Map<String, String>, Parser<OEmbedResult>>> parsers = Maps.toMap(Arrays.asList(HtmlAttribute.of("photo", photoParser), HtmlAttribute.of("video", videoParser), HtmlAttribute.of("link", linkParser), HtmlAttribute.of("rich", richParser)));

    public static boolean isSupportedType(String type) {
        return parsers.containsKey(type);
    }

    public static Function<String, Parser<OEmbedResult>> createParser(Map<String, String> map) {
        return new Function<String, Parser<OEmbedResult>>() {
            @Override
            public final Parser<OEmbedResult> apply(String o) {
                String type;
                // Requires a type that isSupportedType accepts; OEmbed's typeValidator checks this
                // before this function is applied.
                return ((Parser) ((Function) OEmbedParsers.parsers.get(type = (String) o))
                        .apply(map))
                        .expect("Unable to parse oEmbed response:");
            }
        };
    }
}

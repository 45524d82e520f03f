/*
 * Converts a Swing HTML element for a video, audio or embed into the editor's media data.
 * fromElement picks the case by tag and attributes. Video and audio go through buildMedia, which
 * splits the element's own attributes into style, known and remaining sets. It also turns the
 * child markup from the supplied childFactory into sources, tracks and leftover markup. Embeds are
 * read from their data attributes into a SearchHit, and an element matching none of the three
 * cases yields an empty Optional.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.LogAdapter;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.AttributeCopier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

// Convert an element to a Java representation of the data
public class MediaElementConverter {

    /**
     * Used by the embed branch to log width and height parse messages.
     */
    static final Log log = LogFactory.getLog(MediaElementConverter.class);

    private static final Function<MarkupNode, Boolean> sourceFilter = MarkupNode.nameFilter("source");
    private static final Function<MarkupNode, Boolean> trackFilter = MarkupNode.nameFilter("track");

    // Subtype of a mime type, e.g. "video/mp4; codecs=x" gives "mp4"
    static final Function<NonEmptyString, Optional<String>> mimeSubtype = new Function<NonEmptyString, Optional<String>>() {
        @Override
        public Optional<String> apply(NonEmptyString mimeType) {
            return subtypeOf(mimeType.toString());
        }
    };

    private MediaElementConverter() {}

    /**
     * Checks video first, then audio, then embed; the first test that passes decides the result.
     */
    public static Optional<MediaResult> fromElement(Element element, BiFunction<HTML.Tag, String, List<MarkupNode>> childFactory) {
        if (MediaElements.isVideo(element)) {
            return Optional.of(MediaResult.ofVideo(buildMedia(element, MediaType.VIDEO, childFactory)));

        } else if (MediaElements.isAudio(element)) {
            return Optional.of(MediaResult.ofAudio(buildMedia(element, MediaType.AUDIO, childFactory)));

        } else if (MediaElements.isEmbed(element)) {
            // An embed gives a result only when both the url data attribute and a parseable embed
            // attribute are present, because zipWith needs both values. The thumbnail, size and
            // float values are optional.
            AttributeSet attrs = element.getAttributes();
            final Function<Object, Optional<String>> attrMap = AttributeFilter.attributeMap(attrs);
            Optional<String> url = attrMap.apply("data-lorvoria-url");
            Optional<LoadedTrack> embed =
                attrMap.apply("data-lorvoria-embed")
                    .flatMap(LoadedTrack.parseEmbed);
            Optional<MediaFloat> floatStyle = attrMap.apply(CSS.Attribute.FLOAT).flatMap(MediaFloat.FLOAT_PARSER);
            boolean specifySize = AttributeFilter.flag(attrs, "data-lorvoria-specify-size", false);
            boolean keepAspectRatio = AttributeFilter.flag(attrs, "data-lorvoria-keep-aspect-ratio", true);
            return Optional.zipWith(
                url,
                embed,
                new BiFunction<String, LoadedTrack, SearchHit>() {
                    @Override
                    public SearchHit apply(String resolvedUrl, LoadedTrack canonicalUrl) {
                        // invalid width and height values are logged
                        return SearchHit.create(
                            resolvedUrl,
                            attrMap.apply("data-lorvoria-thumbnail"),
                            AttributeParsers.wrap(attrMap).apply("data-lorvoria-width")
                                .expectOne("Invalid width attribute")
                                .peekMessages(LogAdapter.forLog(MediaElementConverter.log)),
                            AttributeParsers.wrap(attrMap).apply("data-lorvoria-height")
                                .expectOne("Invalid height attribute")
                                .peekMessages(LogAdapter.forLog(MediaElementConverter.log)),
                            canonicalUrl,
                            specifySize,
                            keepAspectRatio,
                            floatStyle
                    );
                    }
                }).map(MediaResult.embedFactory);
        }

        return Optional.empty();
    }

    // Builds the video or audio data from the element's attributes and its child markup
    private static VideoData buildMedia(Element e, final MediaType mediaType, BiFunction<HTML.Tag, String, List<MarkupNode>> childFactory) {
        AttributeSet attrs = e.getAttributes();
        // controls is a boolean attribute: its presence alone counts, whatever its value.
        boolean controls = attrs.isDefined("controls");
        Optional<NonEmptyString> poster = AttributeFilter.optional(attrs, "poster");
        Optional<NonEmptyString> width = AttributeFilter.optional(attrs, HTML.Attribute.WIDTH);
        Optional<NonEmptyString> height = AttributeFilter.optional(attrs, HTML.Attribute.HEIGHT);
        Optional<NonEmptyString> src = AttributeFilter.optional(attrs, HTML.Attribute.SRC);
        Optional<NonEmptyString> floatStyle = AttributeFilter.optional(attrs, CSS.Attribute.FLOAT);

        // CSS attributes other than float
        final List<Attribute> styleAttributes =
            Lists.mapList(attributeToPair(attrs), Lists2.filter(new Function<Object, Boolean>() {
                @Override
                public Boolean apply(Object o) {
                    // Float is left out here because it is parsed separately into
                    // floatStyleOption.
                    return (o instanceof CSS.Attribute) && (o != CSS.Attribute.FLOAT);
                }
            }, EnumerationLists.toList(attrs.getAttributeNames())));

        // These are names already captured as dedicated fields or as child content. The predicate
        // below treats any HTML.Tag key the same way.
        final List<Object> knownNames = Arrays.asList(
            "controls",
            "poster",
            HTML.Attribute.WIDTH,
            HTML.Attribute.HEIGHT,
            HTML.Attribute.SRC,
            "eljcontent", // includes sources and tracks
            HTML.Attribute.STYLE,
            AttributeSet.NameAttribute);

        // Copies the element's attributes into a fresh HtmlAttributeSet, which attributeSet is
        // built from.
        MutableAttributeSet otherAttributes = new HtmlAttributeSet();

        AttributeCopier.copy(attrs, otherAttributes);

        // The predicate marks HTML tags and known names. Lists2.filter, through Fallback.wrap,
        // uses it to choose which names of the copy become name/value pairs in attributeSet.
        TrackSet attributeSet =
            TrackSet.of(Lists.mapList(attributeToPair(otherAttributes), Lists2.filter(
                Fallback.<Object, Boolean>wrap(new Function<Object, Boolean>() {
                    @Override
                    public Boolean apply(Object key) {
                        return key instanceof HTML.Tag
                            || knownNames.contains(key);
                    }
                }), EnumerationLists.toList(otherAttributes.getAttributeNames()))
            ));

        // The eljcontent text is passed, together with the element's tag, to childFactory, which
        // returns the child nodes as markup nodes.
        List<MarkupNode> markupNodes = childFactory.apply(ElementUtils.tagOf(e), (String) e.getAttributes().getAttribute("eljcontent"));

        // Two partitions split the children three ways, each keeping list order: source nodes
        // first, then track nodes from the remainder, then everything else.
        HtmlAttribute<List<MarkupNode>, List<MarkupNode>> sources = partition(sourceFilter, markupNodes);

        HtmlAttribute<List<MarkupNode>, List<MarkupNode>> tracksAndOther = partition(trackFilter, sources.second);

        // A source node without a src attribute maps to an empty Optional and is dropped by
        // flatten. The element's own src, if present, adds one more Source with Format.NONE and no
        // extra attributes.
        List<Source> listOfSources = ListFlattener.concat(ListFlattener.flatten(
                Lists.mapList(
                        new Function<MarkupNode, Optional<Source>>() {
                            @Override
                            public Optional<Source> apply(final MarkupNode markupNode) {
                                // The predicate marks src and type, which Source receives
                                // separately as the URL and the format. Fallback.wrap and
                                // Lists2.filter use it to decide which attributes stay in the
                                // TrackSet.
                                final List<Attribute> filteredAttributes = Lists2.filter(
                                        Fallback.wrap(new SrcTypeAttributeFilter()), markupNode.attributes.items());
                                // A type of "audio/ogg" gives the subtype "ogg" for
                                // Format.FROM_SUBTYPE. A missing type, a malformed one or an
                                // unmapped subtype falls back to Format.NONE.
                                final Format format = markupNode.attributes.get(HTML.Attribute.TYPE)
                                        .flatMap(mimeSubtype).flatMap(Format.FROM_SUBTYPE).orElse(Format.NONE);
                                return markupNode.attributes.get(HTML.Attribute.SRC).map(new Function<NonEmptyString, Source>() {
                                    @Override
                                    public Source apply(NonEmptyString nes) {
                                        return Source.of(mediaType, format, nes.toString(), TrackSet.of(filteredAttributes));
                                    }
                                });
                            }

                        }, sources.first)),
                src.map(new Function<NonEmptyString, Source>() {
                    @Override
                    public Source apply(NonEmptyString nes) {
                        return Source.of(mediaType, Format.NONE, nes.toString(), TrackSet.empty());
                    }
                }).toList());

        // Every track node becomes a TrackSet of all its attributes, with none filtered out.
        List<TrackSet> listOfTracks = Lists.mapList(new Function<MarkupNode, TrackSet>() {
            @Override
            public TrackSet apply(MarkupNode markupNode) {
                return TrackSet.of(markupNode.attributes.items());
            }
        }, tracksAndOther.first);

        // Children that are neither source nor track are kept as serialized markup, so they reach
        // VideoData as text.
        String oldContent = MarkupWriter.serialize(tracksAndOther.second);

        // A float value that FLOAT_PARSER cannot read gives an empty Optional rather than an
        // error.
        Optional<MediaFloat> floatStyleOption = floatStyle.flatMap(new Function<NonEmptyString, Optional<MediaFloat>>() {
            @Override
            public Optional<MediaFloat> apply(NonEmptyString nes) {
                return MediaFloat.FLOAT_PARSER.apply(nes.toString());
            }
        });

        return VideoData.create(mediaType, poster, width, height, controls, listOfSources, listOfTracks, oldContent,
                floatStyleOption, styleAttributes, attributeSet);
    }

    /**
     * Both the key and its value are turned into strings with toString, so every name passed in
     * must have a non-null value in attrs.
     */
    private static Function<Object, Attribute> attributeToPair(final AttributeSet attrs) {
        return new Function<Object, Attribute>() {
            @Override
            public Attribute apply(Object o) {
                return Attribute.of(o.toString(), attrs.getAttribute(o).toString());
            }
        };
    }

    // Splits the list into the items that match the predicate and the rest
    private static <T> HtmlAttribute<List<T>, List<T>> partition(Function<T, Boolean> predicate, List<T> items) {
        // Every item lands in exactly one of the two lists, in its original order. An empty input
        // gives two empty lists, and the matching list is the pair's first element.
        List<T> matching = new ArrayList<T>();
        List<T> rest = new ArrayList<T>();
        for (T item : items) {
            if (predicate.apply(item)) {
                matching.add(item);
            } else {
                rest.add(item);
            }
        }
        return HtmlAttribute.of(matching, rest);
    }

    private static Optional<String> subtypeOf(String mimeType) {
        // Parameters after ';' are dropped before splitting on '/'. "video" and "video/" each give
        // one part and "a/b/c" gives three, so all of them yield empty.
        String[] parts = mimeType.split(";")[0].split("/");
        if (parts.length == 2) {
            return Optional.of(parts[1]);
        }
        return Optional.empty();
    }
}

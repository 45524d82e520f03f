package app.editor;

import com.lorvoria.editlive.model.html.SectionTag;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.html.HTML;

/** The editor's own tags, which the parser gives to the elements of these names. */
public final class TagConstants {

    /**
     * forName matches by name alone, so each name here must be distinct.
     */
    public static final ExtendedTag TEXT = new ExtendedTag("eljtext", false, false, false);
    public static final ExtendedTag BLOCK = new ExtendedTag("eljblock", true, true, false);
    public static final ExtendedTag MATHML = new ExtendedTag("math", false, false, false);
    public static final ExtendedTag EMBED = new ExtendedTag("embed", false, false, false);
    public static final ExtendedTag OBJECT_ALT = new ExtendedTag("eljobjectalt", false, false, false);
    public static final ExtendedTag POSTER = new ExtendedTag("eljposter", false, false, false);
    public static final ExtendedTag DEFAULT_IMAGE = new ExtendedTag("eljdefaultimage", false, false, false);
    public static final ExtendedTag ICON = new ExtendedTag("eljicon", false, false, false);
    public static final ExtendedTag VIDEO = new ExtendedTag("video", false, false, false);
    public static final ExtendedTag AUDIO = new ExtendedTag("audio", false, false, false);

    /**
     * forName searches this array before the sections, so a name listed here takes precedence over
     * a section of the same name.
     */
    private static final ExtendedTag[] all = {TEXT, BLOCK, MATHML, EMBED, OBJECT_ALT, POSTER,
            DEFAULT_IMAGE, ICON, VIDEO, AUDIO, ExtendedTag.INLINE_FORMAT};

    /** The HTML5 sections HTML.Tag lacks (SectionTag), read and written as blocks like DIV. */
    private static final List<ExtendedTag> sections = new ArrayList<ExtendedTag>();

    static {
        for (final SectionTag section : SectionTag.values()) {
            // Only sections without a standard HTML.Tag constant are added; the others are
            // ordinary tags that forName does not return.
            if (section.tag instanceof HTML.UnknownTag) {
                sections.add(new ExtendedTag(section.tag.toString(), true, true, false));
            }
        }
    }

    private TagConstants() {
    }

    /**
     * The editor tag of the given (lower-case) name, or null when it is not one of them.
     */
    public static HTML.Tag forName(final String name) {
        // The match is exact and case-sensitive, so callers must pass lower case.
        for (final ExtendedTag tag : all) {
            if (tag.toString().equals(name)) {
                return tag;
            }
        }
        for (final ExtendedTag tag : sections) {
            if (tag.toString().equals(name)) {
                return tag;
            }
        }
        // Standard HTML tags also give null here.
        return null;
    }
}

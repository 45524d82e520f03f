/*
 * Unit tests for small text parsers: each gives one input string and checks either the parsed
 * fields or that the result is empty through isNone.
 */
package app.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TextValueParsersTest {

    @Test
    public void dataUriDecodesWrappedBase64AndRefusesOtherForms() {
        // The line break inside the Base64 text is skipped when decoding.
        final DataUri uri = DataUri.parse("data:image/png;base64,aGVs\nbG8=").orElse(null);
        assertEquals("image/png", uri.contentType);
        assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), uri.decodeData());
        // Without ";base64" the data URI is refused rather than taken as plain text.
        assertTrue(DataUri.parse("data:text/plain,hello").isNone());
    }

    @Test
    public void queryStringSetsTheFieldAndRefusesAPairWithoutValue() {
        // The empty pair between "&&" is dropped, and the existing b value is replaced by the
        // given one.
        assertEquals("a=1&b=2", QueryString.parseQuery("a=1&&b=9", "b", "2").orElse(null));
        // A key with no value, "a=", refuses the whole query even though c is not in it.
        assertTrue(QueryString.parseQuery("a=&b=2", "c", "3").isNone());
    }

    @Test
    public void pipeArgumentsSkipTheCommandName() {
        // The first field is the command name, so the editor id is the second field.
        final PipeDelimitedArgs args = PipeDelimitedArgs.parse("setBackgroundMode|ed1|#fff|x|extra");
        assertEquals("ed1", args.editorId);
        assertEquals("#fff", args.backgroundColor);
        assertEquals("x", args.extra);
    }

    @Test
    public void lengthUnitDefaultsToPixels() {
        assertEquals("em", LengthUnits.getUnitSuffix("12.5em"));
        // A number with no suffix counts as pixels.
        assertEquals("px", LengthUnits.getUnitSuffix("40"));
        assertEquals("50", LengthUnits.stripSuffix("50%", "%"));
    }

    @Test
    public void nonEmptyStringRefusesNullAndEmptyOnly() {
        assertTrue(NonEmptyString.of(null).isNone());
        assertTrue(NonEmptyString.of("").isNone());
        // Only null and "" are refused, so a single space is kept.
        assertEquals(" ", String.valueOf(NonEmptyString.of(" ").orElseValue(null)));
    }

    @Test
    public void numberFormatStylesAreStrippedWithQuotedSemicolons() {
        // The whole mso-number-format declaration is removed, its quoted semicolon included; the
        // rest of the style stays, and each &#39; becomes a quote.
        assertEquals("<td style='color:red;'>1</td>",
            NumberFormatStripper.strip("<td style=&#39;color:red;mso-number-format:\"0\\;0\";&#39;>1</td>"));
    }
}

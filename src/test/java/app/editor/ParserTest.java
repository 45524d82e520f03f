/*
 * Unit checks of Parser, a possibly missing value that carries a list of messages. As shown here,
 * expectOne adds its message only when the value is missing, and flatMapParser lists the inner
 * parser's messages before the outer's. sequence is missing if any element is but keeps every
 * message in order. zip stops at the first missing value, so the second parser's messages are not
 * gathered.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ParserTest {

    @Test
    public void expectOneAddsItsMessageOnlyWhenEmpty() {
        assertEquals(Arrays.asList("missing"), Parser.<String>empty().expectOne("missing").getMessages());
        assertEquals(Collections.emptyList(), Parser.of("x").expectOne("missing").getMessages());
    }

    @Test
    public void flatMapPutsTheInnerMessagesFirst() {
        final Parser<Integer> result = Parser.ofWithMessage("4", "outer")
            .flatMapParser(s -> Parser.ofWithMessage(Integer.valueOf(s), "inner"));
        assertEquals(Integer.valueOf(4), result.orElse(0));
        assertEquals(Arrays.asList("inner", "outer"), result.getMessages());
    }

    @Test
    public void sequenceFailsOnAnyMissingValueButKeepsEveryMessage() {
        final Parser<java.util.List<String>> all = Parser.sequence(Arrays.asList(
            Parser.ofWithMessage("a", "one"), Parser.<String>fail("two"), Parser.ofWithMessage("c", "three")));
        assertTrue(all.isNone());
        assertEquals(Arrays.asList("one", "two", "three"), all.getMessages());
    }

    @Test
    public void zipStopsAtTheFirstMissingValue() {
        final Parser<String> zipped = Parser.zip(Parser.<String>fail("first"), Parser.<String>fail("second"),
            (a, b) -> a + b);
        assertFalse(zipped.isSome());
        assertEquals(Arrays.asList("first"), zipped.getMessages());
    }
}

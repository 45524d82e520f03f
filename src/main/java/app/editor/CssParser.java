package app.editor;

import java.io.IOException;
import java.io.Reader;

/** Reads CSS with the CssTokenizer and reports its comments, selectors and declarations to a listener. */
public final class CssParser {

    /** Receives the parts of a style sheet in the order they appear. */
    public interface Listener {
        void onComment(String comment);

        void onSelector(String selector);

        void onBlockStart();

        void onPropertyName(String name);

        void onPropertyValue(String value);

        void onBlockEnd();
    }

    /** Parses a style sheet, or with inline set only a list of declarations; imports are not reported. */
    public void parse(final Reader reader, final Listener listener, final boolean inline) throws IOException {
        new CssTokenizer().parse(reader, new CssTokenizer.CommentHandler() {
            @Override
            public void handleComment(final String comment) {
                listener.onComment(comment);
            }

            @Override
            public void handleImport(final String href) {
            }

            @Override
            public void handleSelector(final String selector) {
                listener.onSelector(selector);
            }

            @Override
            public void endSelectorList() {
                listener.onBlockStart();
            }

            @Override
            public void setPropertyName(final String propertyName) {
                listener.onPropertyName(propertyName);
            }

            @Override
            public void setPropertyValue(final String propertyValue) {
                listener.onPropertyValue(propertyValue);
            }

            @Override
            public void flushRules() {
                listener.onBlockEnd();
            }
        }, inline);
    }
}

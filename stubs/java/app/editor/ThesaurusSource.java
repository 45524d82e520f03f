package app.editor;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Stand-in for the outside thesaurus engine: one source of thesaurus data, UTF-8 lines
 * {@code entry|synonym|synonym...} ({@code #} starts a comment).
 */
public interface ThesaurusSource {

  BufferedReader open() throws IOException;
}

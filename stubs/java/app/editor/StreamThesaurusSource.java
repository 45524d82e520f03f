package app.editor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Stand-in for the outside thesaurus engine: thesaurus data read whole from a stream. */
public class StreamThesaurusSource implements ThesaurusSource {
  private final byte[] data;

  public StreamThesaurusSource(final InputStream in) throws IOException {
    data = in.readAllBytes();
  }

  @Override
  public BufferedReader open() {
    return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
  }
}

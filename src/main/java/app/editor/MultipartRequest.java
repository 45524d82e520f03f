/*
 * Sends a POST whose body is multipart/form-data. writeBody turns each added file into a part,
 * then each form parameter into a text part in the shared charset, and streams all of them through
 * MultipartEncoder. Files always come before parameters in the body.
 */
package app.editor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** A multipart/form-data POST: the files added, then the form parameters as text parts. */
public class MultipartRequest extends BodyHttpMethod {

  private final List<FilePart> files = new ArrayList<FilePart>();

  public MultipartRequest(final String url) {
    super("POST", url);
  }

  public final void addPart(final FilePart part) {
    files.add(part);
  }

  @Override
  protected String getTargetUrl() {
    return getUrl();
  }

  @Override
  protected void writeBody(final HttpURLConnection http) throws IOException {
    final List<MultipartPart> parts = new ArrayList<MultipartPart>();
    for (final FilePart file : files) {
      // A file declared as text/plain keeps that type and any other is sent as
      // application/octet-stream, with the file's own name as the filename.
      parts.add(MultipartPart.create(file.getName(),
          ContentType.text_plain.getValue().equals(file.getContentType()) ? ContentType.text_plain
              : ContentType.application_octet_stream,
          Optional.of(file.getFile().getName()), Optional.<Charset>empty(), new FileBodyWriter(file.getFile())));
    }
    for (final NamedValue parameter : getParameters()) {
      parts.add(MultipartPart.create(parameter.getName(), ContentType.text_plain, Optional.<String>empty(),
          Optional.of(CharsetConstants.CHARSET), new StringBodyWriter(parameter.getValue(), CharsetConstants.CHARSET)));
    }
    http.setRequestProperty("Content-Type", "multipart/form-data; boundary=----------------314159265358979323846");
    // Must come before getOutputStream, which HttpURLConnection refuses on a connection not set
    // for output.
    http.setDoOutput(true);
    try {
      MultipartEncoder.writeMultipart(http.getOutputStream(), parts);
    } catch (final StreamException e) {
      // The stream failure is turned into an IOException so writeBody keeps its declared failure
      // type.
      throw new IOException("Failed to send the multipart body to " + getUrl());
    }
  }
}

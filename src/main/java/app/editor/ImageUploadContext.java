/*
 * Collects the document elements whose image, table-cell background or object data attributes
 * point at local files, uploads those files through a LocalImageUploader task, and shows an error
 * when any upload fails. The constructor builds a tag-to-attribute map that is used for collecting
 * elements and is read back by LocalImageUploader through getUploadableAttributes when it relinks
 * them. uploadFile is the per-file step that the task calls back into, and it picks one of three
 * transports. The page URL text is captured once, when the object is built.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorPane;
import com.lorvoria.editlive.plugins.ErrorReporter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * This provides a context around an editor for uploading the local
 * resources of its document.
 */
public class ImageUploadContext {
  private static final Log LOG = LogFactory.getLog(ImageUploadContext.class);
  private EditorContext editor;
  /**
   * Each tag maps to the single attribute whose value may name a local file, so a tag cannot carry
   * two uploadable attributes.
   */
  private final Map<HTML.Tag, HTML.Attribute> uploadableAttributes = new HashMap<HTML.Tag, HTML.Attribute>();
  /**
   * Stays null when the context is built without an editor.
   */
  private String pageUrlText;

  public ImageUploadContext(EditorContext editor) {
    this.editor = editor;

    if (this.editor != null) {
      this.pageUrlText = this.editor.getPageUrlText();
    }

    uploadableAttributes.put(HTML.Tag.IMG, HTML.Attribute.SRC);
    uploadableAttributes.put(HTML.Tag.TABLE, HTML.Attribute.BACKGROUND);
    uploadableAttributes.put(HTML.Tag.TR, HTML.Attribute.BACKGROUND);
    uploadableAttributes.put(HTML.Tag.TD, HTML.Attribute.BACKGROUND);
    uploadableAttributes.put(HTML.Tag.TH, HTML.Attribute.BACKGROUND);
    // Object uploads are opt-in: with no editor, no config or the flag off, OBJECT elements are
    // never collected or relinked.
    boolean allowObjectUpload = this.editor != null && this.editor.getConfig() != null && this.editor.getConfig().isAllowObjectUpload();
    if (allowObjectUpload) {
      uploadableAttributes.put(HTML.Tag.OBJECT, HTML.Attribute.DATA);
    }
  }

  public final void uploadLocalResources() {
    // Returns before scanning the document, so nothing is collected or uploaded without a handler.
    if (!editor.hasUploadHandler()) {
      LOG.debug("No upload handler found, so not going to" +
                " upload local resources");
      return;
    }

    try {
      final EditorPane editorPane = editor.getEditorPane();

      final Map<String, Collection<Element>> elementsByPath =
        ImageUtils.collectFileSourceElements(editor.getEditorPane().getDocument(),
                                             uploadableAttributes);
      // An empty map means no local resources, so no task or dialog is started.
      if (elementsByPath.isEmpty()) {
        LOG.debug("No local images to upload");
        return;
      }
      LOG.debug("About to start uploading " + elementsByPath.size() +
                " local resources");
      final LocalImageUploader local = new LocalImageUploader(editorPane, this, elementsByPath);
      // The task result is true when at least one file was missing or not uploaded.
      final boolean failure = (Boolean) local.execute();
      // The pane is switched to design view whether or not the upload failed, before any error is
      // shown.
      editorPane.switchToDesign();
      if (failure) {
        new ErrorReporter().showError(editorPane, Messages.getMessage(1575));
      }
    }
    catch (Exception e) {
      LOG.error("Error uploading local images", e);
      new ErrorReporter().showError(editor.getEditorPane(), Messages.getMessage(1575));
    }
  }

  /**
   * Uploads a file and returns the response of the upload, or null if
   * the upload URL is invalid.
   */
  protected final String uploadFile(final File file) {
    // Order of choice: a plugin FileUploader wins; otherwise no repository means HTTP POST, and a
    // repository means WebDAV PUT.
    final Repository repository = editor.getRepository();
    final FileUploader fileUploader = editor.getFileUploader();
    final EditorConfig config = editor.getConfig();
    if (fileUploader == null) {
      final List<NameValuePair> headers = toNameValuePairs(config.getHttpUploadData());
      final List<NameValuePair> postParams = toNameValuePairs(config.getHttpPostData());

      if (repository == null) {
        // HTTP Post
        final String pageUrl = editor.getBaseUrl().toString();
        final String postAcceptorUrl = editor.getPostAcceptorUrl();
        // The post acceptor URL is combined with the page base URL; if the result does not parse
        // as a URL, null is returned.
        final String combinedUrl = UrlResolver.resolveUrl(pageUrl, postAcceptorUrl);
        try {
          // The context key from HttpUtils is sent as the cookie with the posted file.
          final String cookie = HttpUtils.getContextKey(editor);
          final HttpClientManager http = new HttpClientManager(editor);
          return http.postFile(new URL(combinedUrl), file, cookie, headers, postParams).getResponseBody();
        }
        catch (MalformedURLException e) {
          LOG.error("Invalid post acceptor URL\nCombined url:" + combinedUrl + "\nPage url:" + pageUrl +
                    "\nPost acceptor url:" + postAcceptorUrl + '\n', e);
          // A null return is read by LocalImageUploader as a failed upload for this file.
          return null;
        }
      }
      else {
        // WebDAV PUT
        try {
          final HttpClientManager http = new HttpClientManager(editor);
          // PUT sends the file to the repository directory URL, with the headers and parameters
          // passed in the same order as the POST call.
          return http.sendPut(repository.getDirectoryUrl(), file, headers, postParams).getResponseBody();
        }
        catch (MalformedURLException e) {
          LOG.error("Invalid WebDAV URL.", e);
          return null;
        }
      }
    }
    else {
      // plugin method
      return fileUploader.uploadFile(file);
    }
  }

  /**
   * Keeps list order, turning each pair's first value into the name and its second into the value.
   */
  private static List<NameValuePair> toNameValuePairs(final List<HtmlAttribute<String, String>> postParams) {
    return Lists.mapList(new Function<HtmlAttribute<String, String>, NameValuePair>() {
      public NameValuePair apply(final HtmlAttribute<String, String> argument) {
        return new NameValuePair(argument.first, argument.second);
      }
    }, postParams);
  }


  protected final URL getPageUrl() {
    return editor.getBaseUrl();
  }

  /**
   * Returns the text read at construction, not the editor's current value.
   */
  protected final String getPageUrlText() {
    return this.pageUrlText;
  }

  protected final Charset getCharset() {
    return editor.getCharset();
  }

  protected final EditDocument getEditor() {
    // Assumes the text pane holds an EditDocument; any other document type makes this cast throw.
    final EditDocument document =
        (EditDocument) editor.getEditorPane().getTextPane().getDocument();
    return document;
  }

  /**
   * Returns a <code>Map</code> of the attributes and tags that can contain
   * an upload.
   */
  protected final Map<HTML.Tag, HTML.Attribute> getUploadableAttributes() {
    // Returns the live map, so changes by a caller also affect which elements later uploads
    // collect and relink.
    return uploadableAttributes;
  }
}

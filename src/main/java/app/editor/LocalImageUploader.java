package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.ResourceCache;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DialogConstants;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Uploads local images and relinks every element that refers to them
 * to the uploaded URL.
 */
public class LocalImageUploader extends DialogTask {
  private static final Log LOG = LogFactory.getLog(LocalImageUploader.class);
  private final ImageUploadContext owner;
  /**
   * Maps each local image path to every element that refers to it, so each file is uploaded once
   * and all of its references are relinked.
   */
  private final Map<String, Collection<Element>> elementsByPath;

  private Map<HTML.Tag, HTML.Attribute> attributeMap;
  private static final ResourceCache cache = ResourceCache.getInstance();

  public LocalImageUploader(Component parent, ImageUploadContext owner, Map<String, Collection<Element>> elementsByPath) {
    // The progress message starts with no file name and is updated for each file in compute.
    super(parent, Messages.getMessage(209, fileDisplayName((File) null)));
    this.owner = owner;
    this.elementsByPath = elementsByPath;
    // With a null owner the attribute map stays null, and non-object elements would then fail in
    // updateElements.
    if (this.owner != null) {
      this.attributeMap = this.owner.getUploadableAttributes();
    }
  }

  /**
   *
   * Builds up the upload url from the filename which the image(s)
   * will be relocated to, as well as the page.
   */
  private static String buildUploadUrl(File imageFile, String baseUrl) {
    // The file name is appended to the base URL as it is; it is encoded only when the result is
    // not a valid URI, for example when the name contains a space.
    final String uploadUrl = baseUrl + imageFile.getName();
    try {
      new URI(uploadUrl);
      return uploadUrl;
    } catch (URISyntaxException e) {
      return UrlResolver.encode(uploadUrl, CharsetConstants.URL_CHARSET);
    }
  }

  /**
   * Updates each element using its own attribute set; object elements
   * also carry an encoded "eljcontent" attribute whose URLs must be
   * updated as well.
   */
  private void updateElements(final String localImagePath, final Collection<Element> elements,
                              final String newUrl) {

    final EditDocument editDocument = owner.getEditor();
    for (final Element element : elements) {
      try {
        // Document changes run on the Swing event thread and wait for it to finish; a failure on
        // one element is logged and the loop goes on with the next element.
        SwingTasks.invokeAndWait(new SideEffect() {
          @Override
          public final void runEffect() {
            final MutableAttributeSet attributeSet = new MapAttributeSet();
            final List<Object> removeNames = new ArrayList<Object>();
            final HTML.Tag htmlTag = ElementUtils.getTag(element);
            // An object element has both its data attribute and the encoded eljcontent attribute
            // replaced. Object elements are handled here even if the context map has no entry for
            // OBJECT.
            if (htmlTag == HTML.Tag.OBJECT) {
              attributeSet.addAttribute(HTML.Attribute.DATA, newUrl);
              removeNames.add(HTML.Attribute.DATA);

              final AttributeSet elementAttributes = element.getAttributes();
              final String previousEljContent = (String) elementAttributes.getAttribute("eljcontent");
              // eljcontent is stored encoded in the owner's charset, so it is decoded before URLs
              // are replaced and encoded again before it is written back.
              final String eljContent = UrlResolver.decode(previousEljContent, owner.getCharset());
              final String resolvedEljContent = resolveUrl(localImagePath, newUrl, eljContent);
              //we have to encode it again as we are going to set it encoded for correct decoding 
              final String encodedEljContent = UrlResolver.encode(resolvedEljContent, owner.getCharset());
              removeNames.add("eljcontent");
              attributeSet.addAttribute("eljcontent", encodedEljContent);
            } else if (attributeMap.containsKey(htmlTag)) {
              final HTML.Attribute attribute = attributeMap.get(htmlTag);
              attributeSet.addAttribute(attribute, newUrl);
              removeNames.add(attribute);
            }
            applyAttributes(attributeSet, removeNames, editDocument, element);
          }
        });
      }
      catch (Exception e) {
        LOG.error("Unable to update image, not all image URLs in the " +
                  "document will be correct", e);
      }
    }
  }

  /**
   * Applies the attributes to the underlying document.
   */
  static void applyAttributes(MutableAttributeSet attributeSet, final List<Object> removeNames, final EditDocument document, final Element element) {
    // The named attributes are removed and the new attribute values are applied in a single
    // document call.
    document.setElementAttributes(element, attributeSet, removeNames);
  }

  /**
   * Replaces the local image path with the new URL in the given content.
   */
  static String resolveUrl(String localImagePath, String newUrl, String pageUrl) {
    return TextUtils.replace(normalizeFileUrl(pageUrl), normalizeFileUrl(localImagePath), newUrl);
  }

  /**
   * Normalizes file URLs with any number of slashes after "file:" to the
   * "file:///" form.
   */
  private static String normalizeFileUrl(final String word) {
    return word.replaceAll("file:/+", "file:///");
  }

  /**
   * Uploads every local image and returns true if any of them could not
   * be found or uploaded.
   */
  @Override
  public final Object compute() {
    boolean uploadFailure = false;
    for (final Map.Entry<String, Collection<Element>> entry : elementsByPath.entrySet()) {
      final File imageFile = LocalFiles.resolve(entry.getKey(), DialogConstants.editor);
      // A missing file counts as a failure and is reported, but the other files are still
      // uploaded.
      if (!imageFile.exists()) {
        LOG.error("Local image not found during upload: " + imageFile.getPath());
        uploadFailure = true;
        continue;
      }
      setMessage(Messages.getMessage(209, fileDisplayName(imageFile)));
      final String response = owner.uploadFile(imageFile);
      // a null response means the upload failed, so skip this image and tell of it
      if (response == null) {
        uploadFailure = true;
        continue;
      }
      String uploadUrl = owner.getPageUrlText();
      if (!uploadUrl.endsWith("/")) {
        uploadUrl += "/";
      }
      final String newUrl;
      // most upload scripts return the URL, but handling the case where
      // they don't is easy too:
      if (new StringTokenizer(response.trim()).countTokens() == 1) {
        LOG.debug("Using upload script response for Image URL");
        newUrl = response.trim();
      } else {
        LOG.debug("Image upload response is not a URL, generating one from configuration settings");
        newUrl = buildUploadUrl(imageFile, uploadUrl);
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("Old image path=\"" + imageFile + "\" - new URL=\"" +
                  newUrl + "\".");
      }
      // The cached copy at the new URL is refreshed so the editor does not show an old image
      // stored at that address.
      final URL url = UrlResolver.toUrl(owner.getPageUrl(), newUrl);
      cache.refresh(url);

      // relink all the elements with the new URL
      updateElements(entry.getKey(), entry.getValue(), newUrl);
    }
    // True when at least one local file did not exist or was not uploaded.
    return uploadFailure;
  }
}

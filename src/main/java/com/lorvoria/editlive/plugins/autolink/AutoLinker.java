package com.lorvoria.editlive.plugins.autolink;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;

import app.editor.TagSelection;
import app.editor.SideEffect;
import app.editor.SwingTasks;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Component that detects candidate URLs following a trigger key. If a suitable URL is detected in the previous word,
 * applies the appropriate hyperlinks to that URL. Potential URLs will be converted if:
 *
 * 1) Prefixed with one of {"http://", "ftp://", "https://", "file:/", "www.", "www1.", "www2.", "www3."}. For the
 * "www*" prefixes, "http://" will be used as the protocol.
 *
 * or
 *
 * 2) The candidate contains an '@' that is not its first character, followed later by a '.'. "mailto:" will be used
 * as the protocol.
 *
 * In either one of the above two cases, the candidate must parse as a valid URI.
 */
public class AutoLinker extends KeyAdapter {
  /**
   * Triggered by typing a space, Enter, carriage return or tab, this scans back from the caret to
   * the start of the current word and hyperlinks it if it resolves.
   */
  private static final Log log = LogFactory.getLog(AutoLinker.class);

  private final JTextPane textPane;
  private final DocumentModifier documentModifier;
  private final DocumentManager documentManager;

  private final ELJBean bean;

  /**
   * Counts characters dropped from the end of the scanned text, so the link's end offset lands
   * before them. It is reset on every trigger key.
   */
  private int strippedChars;
  /**
   * Holds the URI accepted by the last resolveLink call, or null if that call rejected its input.
   * CaretTracker's calls overwrite it too.
   */
  private String linkUrl;

  public AutoLinker(ELJBean bean, JTextPane textPane) {
    this.documentModifier = bean.getDocumentModifier();
    this.documentManager = bean.getDocumentManager();
    this.textPane = textPane;
    this.textPane.addCaretListener(new CaretTracker());
    this.bean = bean;
    this.textPane.addKeyListener(this);
  }

  @Override
  public void keyTyped(KeyEvent e) {
    final char keyTyped = e.getKeyChar();


    if (keyTyped == ' ' || keyTyped == '\n' || keyTyped == '\r' || keyTyped == '\t') {
      try {
        strippedChars = 0;
        final int caretPosition = textPane.getCaretPosition();
        // After Enter the caret can sit in a new, empty paragraph, so the word to check is in the
        // paragraph before it.
        final Element lastParagraph = adjustParagraph(documentManager.getParagraphElement(caretPosition), textPane.getDocument());
        // With the caret at a paragraph's start, the text before it belongs to the previous
        // paragraph, so that paragraph is looked up from caret - 1.
        final Element useParagraph = lastParagraph.getStartOffset() == caretPosition
                ? documentManager.getParagraphElement(caretPosition - 1)
                : lastParagraph;
        final String unformatedText = textPane.getDocument().getText(useParagraph.getStartOffset(), caretPosition - useParagraph.getStartOffset());
        // Drops at most one trailing whitespace character. Each strip adds to strippedChars.
        String windowedPhrase = unformatedText.isEmpty() || !Character.isWhitespace(unformatedText.charAt(unformatedText.length() - 1))
                ? unformatedText
                : stripTrailingChar(unformatedText);
        // For tab, all trailing whitespace is dropped, not just one character.
        if (keyTyped == '\t') while (!windowedPhrase.isEmpty() && Character.isWhitespace(windowedPhrase.charAt(windowedPhrase.length() - 1))) {
          windowedPhrase = stripTrailingChar(windowedPhrase);
        }
        while (windowedPhrase.endsWith(".") || windowedPhrase.endsWith(",")) windowedPhrase = stripTrailingChar(windowedPhrase);
        // A word starts after the last space, '(' or code point 160 (the same non-breaking space
        // adjustParagraph checks for). With none of these, the whole phrase is the candidate.
        final int lastSpace = Math.max(Math.max(windowedPhrase.lastIndexOf(' '), windowedPhrase.lastIndexOf('(')), windowedPhrase.lastIndexOf(160));
        final String candidateUrl = lastSpace >= 0 ? windowedPhrase.substring(lastSpace + 1).trim() : windowedPhrase.trim();
        if (resolveLink(candidateUrl)) {
          final int start, end;
          start = (end = textPane.getCaretPosition() - strippedChars) - candidateUrl.length();
          // Copied now, because resolveLink overwrites linkUrl on the next key or caret move,
          // before the task below may run.
          final String url = linkUrl;
          SwingTasks.run(new SideEffect() {
            @Override
            public void runEffect() {
              final EventBroadcaster broadcaster = bean.getEventBroadcaster();
              broadcaster.broadcastSimpleEvent(199);
              broadcaster.broadcastSimpleEvent(232);
              try {
                documentModifier.adjustCharacterAttributes(start, end, hyperlinkAttributes(url), Collections.emptyList());
              } catch (BadLocationException e) {
                log.error("Unable to update the character attributes on the hyperlink text (" + url + ')', e);
              }
              // Broadcast even if the attribute change failed, since the catch does not return.
              broadcaster.broadcastSimpleEvent(233);
            }
          });
        }
      } catch (BadLocationException e1) {
        // Failure is only logged, and the keystroke itself is not affected.
        log.debug("Failed to create URL from text.", e1);
      }
    }
  }

  /**
   * Sets {@link #linkUrl} to {@code null} and then tries to see whether {@code link} would make a valid URI, if so
   * synchronously sets {@link #linkUrl} to the resulting URI.
   */
  private boolean resolveLink(String link) {
    linkUrl = null;
    boolean isUrl = link.startsWith("http://") || link.startsWith("ftp://") || link.startsWith("https://") || link.startsWith("file:/");
    if (!isUrl && link.startsWith("www.") || link.startsWith("www1.") || link.startsWith("www2.") || link.startsWith("www3.")) {
      isUrl = isValidUri("http://" + link);
    } else if (!isUrl && (isUrl = link.indexOf('@') > 0 && link.substring(link.indexOf('@')).indexOf('.') > 1)) {
      isUrl = isValidUri("mailto:" + link);
    } else if (isUrl) {
      isUrl = isValidUri(link);
    }
    return isUrl;
  }

  /**
   * Sets linkUrl only when the URI parses. On failure linkUrl keeps the null set by resolveLink.
   */
  private boolean isValidUri(String uri) {
    try {
      new URI(uri);
      linkUrl = uri;
      return true;
    } catch (URISyntaxException e) {
      return false;
    }
  }

  /**
   * The input must be non-empty. Every call counts towards strippedChars.
   */
  private String stripTrailingChar(final String unformatedText) {
    final String withTrailingCharStripped = unformatedText.substring(0, unformatedText.length() - 1);
    ++strippedChars;
    return withTrailingCharStripped;
  }

  private Element adjustParagraph(Element lastParagraph, final Document document) {
    // A paragraph of length 1 holds only its line end, so the previous sibling is used unless that
    // one ends in a non-breaking space.
    if (lastParagraph.getEndOffset() - lastParagraph.getStartOffset() == 1) {
      final Element previous = documentManager.getElementNavigator(lastParagraph).getPreviousSibling();
      if (previous == null) {
        // the first paragraph of its parent, e.g. of an empty table cell
        return lastParagraph;
      }
      try {
        if (document.getText(previous.getEndOffset() - 1, 1).charAt(0) == '\u00A0') {
          return lastParagraph;
        }
        return previous;
      } catch (BadLocationException e) {
        return lastParagraph;
      }
    } else {
      return lastParagraph;
    }
  }

  /**
   * Builds the nested form: the A tag maps to its own attribute set, which holds HREF.
   */
  static MutableAttributeSet hyperlinkAttributes(final String url) {
    final MutableAttributeSet linkAttributes = new SimpleAttributeSet();
    final MutableAttributeSet attributeSet = new SimpleAttributeSet();
    linkAttributes.addAttribute(HTML.Tag.A, attributeSet);
    attributeSet.addAttribute(HTML.Attribute.HREF, url);
    return linkAttributes;
  }

  /**
   * When the caret leaves a hyperlink, re-resolves the link's text and rewrites its href if the
   * text now resolves to a different URI.
   */
  final class CaretTracker implements CaretListener {
    private AutoLinker owner;
    /**
     * Register whether the last text position we were at was in a hyperlink. Updated at each dot position change.
     */
    private boolean wasInLink;
    private int lastDot;


    private CaretTracker () {
      this.owner = AutoLinker.this;
    }

    @Override
    public final void caretUpdate(CaretEvent e) {
      final int dot = e.getDot();
      final Element characterElement = owner.documentManager.getCharacterElement(dot);
      final boolean isInLink = linkAttributes(characterElement) != null;
      if (!isInLink && wasInLink) {
        // The link just left is found from the previous caret position, not the current one.
        final Element lastCharacterElement = owner.documentManager.getCharacterElement(lastDot);
        final AttributeSet linkAttributes = linkAttributes(lastCharacterElement);
        // An edit may have taken the link away from the previous caret position; then there is none to check.
        if (linkAttributes != null) {
          // the caret has just left a link: re-check its text and update the href if it no longer matches
          final List<Object> attrToClear = new ArrayList<Object>();
          attrToClear.add(HTML.Attribute.HREF);
          final int[] lastHrefRange = TagSelection.findTag((HTMLDocument)owner.textPane.getDocument(), HTML.Tag.A, attrToClear, lastCharacterElement.getStartOffset(), lastCharacterElement.getEndOffset(), false);
          try {
            final String lastHrefText = owner.textPane.getDocument().getText(lastHrefRange[0], lastHrefRange[1] - lastHrefRange[0]);
            // String.valueOf turns a missing href into "null", so it never matches a resolved URI.
            final String href = String.valueOf(linkAttributes.getAttribute(HTML.Attribute.HREF));
            // resolveLink also refreshes owner.linkUrl, which is used below. Text that no longer
            // resolves leaves the href as it was.
            if (owner.resolveLink(lastHrefText) && !href.equals(owner.linkUrl)) {
              // adjust the actual link
              owner.documentModifier.adjustCharacterAttributes(lastHrefRange[0], lastHrefRange[1], hyperlinkAttributes(owner.linkUrl), Collections.singleton(linkAttributes));
            }
          } catch (BadLocationException e1) {
            log.debug("Bad location when trying to obtain link text", e1);
          }
        }
      }
      // Updated on every caret event, after the check, so the next event compares against this
      // position.
      wasInLink = isInLink;
      lastDot = dot;
    }

    /**
     * Returns null when the element is not inside an A tag.
     */
    private static AttributeSet linkAttributes(Element characterElement) {
      final AttributeSet attributeSet = characterElement.getAttributes();
      return (AttributeSet)attributeSet.getAttribute(HTML.Tag.A);
    }
  }

}

/*
 * Routes the editor's media action commands and double clicks on media to a dialog, then writes
 * what the user chose back into the document. createListener makes one instance for a pane handle,
 * hooks a mouse listener on its text pane and returns the event listener that claims the two
 * commands. Inserting shows a tabbed modal dialog and puts the chosen video or embed hits in at
 * the selection. Editing finds the media element at the selection, converts it, shows the matching
 * editor, and then either rewrites the element's attributes or replaces it. The insert, replace,
 * update and object-edit steps each run their change through handle.runUndoable.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.DialogConstants;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;

/** The media commands: insert media (354: a video, an embed by address or an object) and media properties (355). */
public final class MediaCommands {
  /**
   * Used only to report a BadLocationException from insert or replace.
   */
  private static final Log log = LogFactory.getLog(MediaCommands.class);
  /**
   * Compared with TextEvent.getActionCommand(); an event with any other id is left without
   * setHandled.
   */
  private static final int INSERT = 354;
  private static final int PROPERTIES = 355;

  private final EditorPaneHandle handle;
  private final EditorContext context;

  private MediaCommands(final EditorPaneHandle handle, final EditorContext context) {
    this.handle = handle;
    this.context = context;
  }

  /**
   * Each call makes a fresh instance and adds another mouse listener; the consumed check means
   * only one listener acts on a given double click.
   */
  public static EventListener createListener(final EditorPaneHandle handle, final EditorContext context) {
    final MediaCommands commands = new MediaCommands(handle, context);
    // A double click on a video, audio or object shows its properties (an embed's view does so itself).
    handle.getTextPane().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        // Only an unconsumed double click is looked at; getViewAt can return null when no view is
        // under the point.
        final View view = e.getClickCount() == 2 && !e.isConsumed() ? handle.getTextPane().getViewAt(e.getPoint()) : null;
        final Element element = view == null ? null : view.getElement();
        if (element != null && (MediaElements.isVideo(element) || MediaElements.isAudio(element)
            || ElementUtils.hasTag(element, HTML.Tag.OBJECT))) {
          // Consuming the click keeps other listeners that check the flag from acting on it, and
          // the select makes the element the selection so that mediaAt finds it at the selection
          // start.
          e.consume();
          handle.getTextPane().select(element.getStartOffset(), element.getEndOffset());
          commands.editMedia();
        }
      }
    });
    return new EventListener() {
      @Override
      public void raiseEvent(final TextEvent event) {
        if (event.getActionCommand() == INSERT) {
          event.setHandled(true);
          commands.insertMedia();
        } else if (event.getActionCommand() == PROPERTIES) {
          event.setHandled(true);
          commands.editMedia();
        }
      }
    };
  }

  /** Asks for a video, an address to embed or an object, and inserts it at the selection. */
  public void insertMedia() {
    // The video tab appears only when allowHtml5Video is set and the embed tab only when
    // allowMediaServices is set; the object tab is always added. Both editors are built either way
    // so their components can be compared after the dialog closes.
    final EditorConfig config = context.getConfig();
    final JTabbedPane tabs = ComponentFactory.createTabbedPane();
    final ResultPanel<Video> video = VideoEditor.createEditor(Optional.<VideoData>empty());
    if (config.isAllowHtml5Video()) {
      tabs.addTab(Messages.getMessage(1670), video.getComponent());
    }
    final SearchController embed = new SearchController(config.getMediaServices(),
        Collections.<HtmlAttribute<String, String>>emptyList());
    if (config.isAllowMediaServices()) {
      tabs.addTab(Messages.getMessage(1780), embed.getComponent());
    }
    final JPanel object = new JPanel(new BorderLayout());
    final JButton objectButton = ComponentFactory.createButton(Messages.getMessage(1155) + "...");
    final JPanel objectRow = new JPanel();
    objectRow.add(objectButton);
    object.add(objectRow, BorderLayout.NORTH);
    tabs.addTab(Messages.getMessage(1155), object);
    // Created before the button's listener so the listener can dispose it.
    final JDialog dialog = createDialog(Messages.getMessage(1636));
    // The object button closes this dialog and opens the separate object dialog; show then returns
    // false because OK never set its flag, so nothing more is inserted here.
    objectButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        dialog.dispose();
        ObjectEmbedSupport.showEmbedDialog(handle.getTextPane(), context);
      }
    });
    // Cancel, Escape, the object button or closing the window all end up here with false.
    if (!show(dialog, tabs)) {
      return;
    }
    // The tab selected when OK was pressed decides what goes in; with the object tab selected
    // nothing is inserted.
    final Component chosen = tabs.getSelectedComponent();
    if (chosen == video.getComponent()) {
      final Video value = video.getValue();
      // A video that fails the check is silently skipped.
      if (VideoPredicates.isValid.apply(value)) {
        // A video goes in as a paragraph of its own.
        insert("<p>" + value.validate(ToStrings.<String>toStringFunction(), ToStrings.<String>toStringFunction(),
            VideoData.htmlGetter, VideoData.htmlGetter) + "</p>");
      }
    } else if (chosen == embed.getComponent()) {
      // Each hit is its own undoable insert, at the selection as read when that insert is called.
      for (final SearchHit hit : embed.getValue()) {
        insert(hit.toHtml());
      }
    }
  }

  /** The properties of the video, audio, embed or object at the selection. */
  public void editMedia() {
    final EditorPane pane = handle.getTextPane();
    // Media is looked for first; only when none is found does it fall back to an object element.
    final Optional<Element> media = mediaAt(pane);
    if (media.isPresent()) {
      final Element element = media.get();
      // The loop body runs once for each result the converter yields, which may be none.
      for (final MediaResult result : MediaElementConverter.fromElement(element, childFactory())) {
        // The first function shows the video editor for video data, the third shows the embed
        // editor for a search hit, and the middle one turns its case straight into HTML with no
        // dialog.
        final String html = result.accept(new Function<VideoData, String>() {
          @Override
          public String apply(final VideoData data) {
            final ResultPanel<Video> editor = VideoEditor.createEditor(Optional.of(data));
            if (!show(createDialog(Messages.getMessage(1809)), editor.getComponent())) {
              // Null stands for a cancelled dialog or an invalid video, and leaves the document
              // unchanged.
              return null;
            }
            final Video value = editor.getValue();
            return VideoPredicates.isValid.apply(value) ? value.validate(ToStrings.<String>toStringFunction(),
                ToStrings.<String>toStringFunction(), VideoData.htmlGetter, VideoData.htmlGetter) : null;
          }
        }, VideoData.htmlGetter, new Function<SearchHit, String>() {
          @Override
          public String apply(final SearchHit hit) {
            final ResultPanel<SearchHit> editor = EmbedEditor.createEditor(hit);
            return show(createDialog(Messages.getMessage(1809)), editor.getComponent()) ? editor.getValue().toHtml() : null;
          }
        });
        // Video and audio keep their element and only take new attributes; any other media is
        // replaced outright.
        if (html != null && (MediaElements.isVideo(element) || MediaElements.isAudio(element))) {
          update(element, html);
        } else if (html != null) {
          replace(element, html);
        }
      }
      // Returning here skips the object fallback even when the user cancelled the media dialog.
      return;
    }
    final Element object = ElementUtils.findElement(pane, HTML.Tag.OBJECT);
    if (object != null) {
      editObject(pane, object);
    }
  }

  private void editObject(final EditorPane pane, final Element element) {
    // The object's parameters fill the dialog, and they are applied only if the user accepts it.
    final Map<Object, Object> params = ObjectEmbedSupport.readObjectParams(context, element, context.getCharset(),
        context.getConfig());
    final Window window = SwingUtilities.getWindowAncestor(handle.getPane());
    // The owner is the pane's window, which is cast to Frame when it is not a Dialog.
    final MediaDialog dialog = window instanceof Dialog ? new MediaDialog((Dialog) window, context, false)
        : new MediaDialog((Frame) window, context, false);
    dialog.setAttributes(params);
    dialog.setVisible(true);
    if (dialog.isAccepted()) {
      handle.runUndoable(new SideEffect() {
        @Override
        public void runEffect() {
          ObjectEmbedSupport.applyObjectParams(context, handle.getDocumentModifier(), pane, dialog.getAttributes(),
              context.getCharset());
        }
      });
    }
  }

  /** The video, audio or embed at the selection's start (or just before it, when no object is at the start). */
  private static Optional<Element> mediaAt(final EditorPane pane) {
    // With a caret at 10 just after a video ending at 10, the element at 10 lies past it, so
    // offset 9 is tried. That retry is skipped at offset 0 and when an object is found at the
    // selection.
    final EditDocument document = (EditDocument) pane.getDocument();
    final int start = pane.getSelectionStart();
    final Optional<Element> here = MediaElements.findMediaAncestor(document.getCharacterElement(start));
    return here.isPresent() || start == 0 || ElementUtils.findElement(pane, HTML.Tag.OBJECT) != null ? here
        : MediaElements.findMediaAncestor(document.getCharacterElement(start - 1));
  }

  /** Reads the child markup kept in an element's eljcontent. */
  private BiFunction<HTML.Tag, String, List<MarkupNode>> childFactory() {
    return new BiFunction<HTML.Tag, String, List<MarkupNode>>() {
      @Override
      public List<MarkupNode> apply(final HTML.Tag tag, final String content) {
        // Missing or empty content gives an empty list without running the parser.
        if (content == null || content.isEmpty()) {
          return Collections.<MarkupNode>emptyList();
        }
        return ConfigReader.read(context.getConfig(), context.getCharset(), context.getCustomTags())
            .parseFragment(tag, content);
      }
    };
  }

  private void insert(final String html) {
    final EditorPane pane = handle.getTextPane();
    // The offsets are read before the undoable effect so that removal and insertion use the same
    // ones. With 5..9 selected, 5..9 is removed first and the HTML goes in at 5.
    final int start = pane.getSelectionStart();
    final int end = pane.getSelectionEnd();
    handle.runUndoable(new SideEffect() {
      @Override
      public void runEffect() {
        try {
          if (end > start) {
            handle.getDocumentModifier().remove(start, end);
          }
          handle.getDocumentModifier().insertHtml(start, html);
        } catch (BadLocationException e) {
          log.error("Unable to insert the media.", e);
        }
      }
    });
  }

  /** Puts the HTML in the element's place: in before it, beside it under its parent, then the element out. */
  private void replace(final Element element, final String html) {
    handle.runUndoable(new SideEffect() {
      @Override
      public void runEffect() {
        try {
          // The new HTML goes in at the element's start under its parent before the element is
          // removed, and remove is given the element itself, not offsets taken earlier.
          handle.getDocumentModifier().insertHtml(element.getStartOffset(), html, null, element.getParentElement());
          handle.getDocumentModifier().remove(element);
        } catch (BadLocationException e) {
          log.error("Unable to change the media.", e);
        }
      }
    });
  }

  /** Gives the video or audio element the attributes and content of the HTML. */
  private void update(final Element element, final String html) {
    final EditDocument document = (EditDocument) element.getDocument();
    final MutableAttributeSet attributes = MediaContent.attributesOf(html, context.getCharset(), document.getStyleSheet());
    // Every current attribute name except NameAttribute is collected, so the element's tag name is
    // not among the names passed with the new attributes.
    final List<Object> old = new ArrayList<Object>();
    for (final Enumeration<?> names = element.getAttributes().getAttributeNames(); names.hasMoreElements();) {
      final Object name = names.nextElement();
      if (name != StyleConstants.NameAttribute) {
        old.add(name);
      }
    }
    handle.runUndoable(new SideEffect() {
      @Override
      public void runEffect() {
        handle.getDocumentModifier().setElementAttributes(element, attributes, old);
      }
    });
  }

  private JDialog createDialog(final String title) {
    final Window window = SwingUtilities.getWindowAncestor(handle.getPane());
    // Modal, so showing it blocks the caller until it is disposed.
    final JDialog dialog = window instanceof Dialog ? new JDialog((Dialog) window, title, true)
        : new JDialog((Frame) window, title, true);
    return dialog;
  }

  /** Shows the content with OK and Cancel; true when OK closed it. */
  static boolean show(final JDialog dialog, final Component content) {
    // A one-element array lets the OK listener set a flag that the method can return.
    final boolean[] accepted = {false};
    final JButton ok = ComponentFactory.createButton(Messages.getMessage(200));
    final JButton cancel = ComponentFactory.createButton(Messages.getMessage(29));
    ok.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        accepted[0] = true;
        dialog.dispose();
      }
    });
    final ActionListener close = new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        dialog.dispose();
      }
    };
    // Cancel and Escape share one listener, so both close the dialog without accepting.
    cancel.addActionListener(close);
    ComponentFactory.bindEscape(dialog, close);
    dialog.getContentPane().setLayout(new BorderLayout());
    dialog.getContentPane().add(content, BorderLayout.CENTER);
    dialog.getContentPane().add(ComponentFactory.createButtonBar(ok, cancel, DialogConstants.defaults), BorderLayout.SOUTH);
    dialog.pack();
    ComponentFactory.center(dialog);
    // For a modal dialog this call returns only after OK or close has disposed it, so accepted[0]
    // holds the user's answer.
    dialog.setVisible(true);
    return accepted[0];
  }
}

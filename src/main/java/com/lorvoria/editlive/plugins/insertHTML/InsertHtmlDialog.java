/*
 * Dialog that lets the user edit HTML before inserting it. fromClipboard reads the clipboard as
 * text, keeps it only when it begins with "<", and passes it to the private constructor, which
 * selects it all so typing replaces it. Closing through the button controller consults a vetoer
 * that calls insertAndVerify. If the document length shows the insertion failed, an error is shown
 * and the dialog stays open.
 */
package com.lorvoria.editlive.plugins.insertHTML;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import app.editor.ClipboardUtil;
import app.editor.ComponentFactory;
import app.editor.DialogButtonController;
import app.editor.DialogCloseVeto;
import app.editor.Function;
import app.editor.GridBagHelper;
import app.editor.Optional;
import app.editor.Readers;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.text.Document;

public class InsertHtmlDialog extends JDialog
{
  private static final Log log = LogFactory.getLog(InsertHtmlDialog.class);

  private JPanel buttonPanel;
  private Container contentPane;
  private final JTextArea textArea;

  private InsertHTML plugin;

  private final Translator translator = new Translator(InsertHTML.class);
  private final DialogButtonController dialogHelper;

  private InsertHtmlDialog(final Frame frameForComponent, final InsertHTML insertHTML, final String html)
  {
    super(frameForComponent);
    this.plugin = insertHTML;

    final JTextArea ta = ComponentFactory.createTextArea();
    ta.setWrapStyleWord(true);
    ta.setLineWrap(true);
    ta.setText(html);
    // Selecting everything means that a paste or typed text replaces the prefilled clipboard
    // content.
    ta.selectAll();
    this.textArea = ta;

    this.dialogHelper = new DialogButtonController(this);
    init();
  }

  public static InsertHtmlDialog fromClipboard(final Frame frameForComponent, final InsertHTML insertHTML)
  {
    final Optional<String> contents = ClipboardUtil.getClipboardContents().flatMap(new Function<Transferable, Optional<String>>()
    {
      private Optional<String> readString(Transferable transferable)
      {
        try
        {
          final BufferedReader in = new BufferedReader(DataFlavor.stringFlavor.getReaderForText(transferable));
          final String s = Readers.read(in);
          // Example: "<p>hi</p>" is kept, while "hello" yields an empty result.
          if (s.startsWith("<"))
          {
            return Optional.of(s);
          }
        }
        catch (UnsupportedFlavorException e)
        {
          log.debug("unsupported flavour", e);
        }
        catch (IOException e)
        {
          log.debug("unable to read from clipboard");
        }
        return Optional.empty();
      }

      @Override
      public final Optional<String> apply(Transferable in)
      {
        return readString(in);
      }
    });
    final String html = contents.get();
    return new InsertHtmlDialog(frameForComponent, insertHTML, html);
  }

  private void init()
  {
    log.debug("Initializing Insert HTML Dialog");
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(translator.getString(0));
    setSize(new Dimension(500, 300));
    ComponentFactory.styleDialog(this);

    contentPane = getContentPane();

    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    final GridBagHelper gbc = new GridBagHelper(c);

    buttonPanel = dialogHelper.buildPanel();

    gbc.place(GridBagConstraints.RELATIVE,
              GridBagConstraints.RELATIVE,
              1,
              23,
              0,
              1,
              1.0,
              1.0,
              new Insets(5, 5, 0, 5));
    final JScrollPane scroll = new JScrollPane(textArea);
    scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    // The scroll pane is added with the constraints that place just configured.
    contentPane.add(scroll, c);

    // The same constraints object is reused with horizontal fill and zero weights, so the button
    // panel keeps its preferred height and the text area receives the extra space.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.0;
    c.weighty = 0.0;

    contentPane.add(buttonPanel, c);

    dialogHelper.addVetoer(new DialogCloseVeto()
    {
      public final boolean canClose(final JDialog source)
      {
        // Returning false keeps the dialog open after a failed insertion, so the user's text is
        // not lost.
        return insertAndVerify();
      }
    });
  }

  final boolean insertAndVerify()
  {
    boolean insertError = false;
    // the insertion is treated as failed if the document did not grow
    // beyond its length before insertion minus the replaced selection

    final LorvoriaEditorPane editorPane = plugin.getEditorPane();
    final Document doc = editorPane.getDocument();
    // The length before insertion, minus any selected text that the insertion replaces, is the
    // floor the new length must exceed.
    final int start = doc.getLength();
    final String selectedText = editorPane.getSelectedText();
    int selectedCount = 0;
    if (selectedText != null)
    {
      selectedCount = selectedText.length();
    }

    plugin.insertHtml(textArea.getText());

    final int end = doc.getLength();
    // Example: length 100 with 20 characters selected. A new length of 80 gives 80≤80 and counts
    // as an error; a new length of 85 passes.
    if (end <= start - selectedCount)
    {
      insertError = true;
      new ErrorReporter().showError(this, translator.getString(1));
      plugin.getBean().getEventBroadcaster().broadcastSimpleEvent(3);
    }
    return !insertError;
  }
}

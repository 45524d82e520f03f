/*
 * Plugin that offers an HTML insertion action. Once the editor is initialized, editorInitialized
 * sets the action's icon and label, registers this object for bean events, and attaches an enabled
 * filter to the action. When the InsertHTML custom event arrives, raiseEvent opens a dialog
 * prefilled from the clipboard, and the dialog calls insertHtml back to put the text at the
 * cursor.
 */
package com.lorvoria.editlive.plugins.insertHTML;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ActionProperties;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class InsertHTML extends SafeLoadingPlugin implements EventListener
{
  private static final Log log = LogFactory.getLog(InsertHTML.class);

  public InsertHTML(final ELJBean bean)
  {
    super(bean, "7.2", "insertHTML");
    log.debug("Loading insertHTML plugin");
  }

  public void raiseEvent(final TextEvent e)
  {
    // Only the InsertHTML action name is handled; the event is marked handled after setVisible on
    // the dialog returns.
    if (e.isRaiseEventAction("InsertHTML"))
    {
      log.debug("InsertHTML Custom Event raised");
      displayDialog();
      e.setHandled(true);
    }
  }

  private void displayDialog()
  {
    log.debug("Displaying dialog");
    final Frame frameForComponent = JOptionPane.getFrameForComponent(getEditorPane());
    InsertHtmlDialog.fromClipboard(frameForComponent, this).setVisible(true);
  }

  /**
   * Called back by InsertHtmlDialog; the bean inserts the text at the caret position.
   */
  final void insertHtml(final String content)
  {
    getBean().insertHTMLAtCursor(content);
  }

  protected void editorInitialized()
  {
    final Translator translator = new Translator(getClass());

    final ActionController actionController = getBean().getActionController();
    final ActionProperties properties =
      new ActionProperties(getClass(), "add_html_16.png", translator.getString(2), null);
    actionController.updateAction("InsertHTML", properties);

    final EventBroadcaster broadcaster = getBean().getEventBroadcaster();
    broadcaster.registerBeanEditorListener(this);
    final LorvoriaAction insertHtmlAction = actionController.getAction("InsertHTML");
    // If the controller has no such action, no filter is attached; otherwise the filter is also
    // registered as a listener so it receives events.
    if (insertHtmlAction != null)
    {
      final GenericEnabledFilter genericEnabledFilter =
        new GenericEnabledFilter(29,
                                 30,
                                 true);
      insertHtmlAction.addEnabledFilter(genericEnabledFilter);
      broadcaster.registerBeanEditorListener(genericEnabledFilter);
    }
  }
}

/*
 * Sets up commenting once the editor is initialized. It builds a comment manager around the
 * declared e-comment custom tag and registers a painter for img views. It also wires the
 * AddComment and RemoveAllComments actions to enabling filters and attaches a tooltip handler and
 * a paste filter to the pane. It then handles editor events: AddComment selects the tag at the
 * cursor and comments the selection if it is eligible, or shows an error if not; RemoveAllComments
 * clears every comment; one further event schedules a highlight refresh.
 */
package com.lorvoria.editlive.plugins.commenting;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilterGroup;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import app.editor.ActionProperties;
import app.editor.SideEffect;
import app.editor.SwingTasks;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.html.HTML;

public class CommentingPlugin extends SafeLoadingPlugin implements EventListener {
  private Translator translator;
  private ActionProperties addCommentAction;
  static final Log log = LogFactory.getLog(CommentingPlugin.class);
  private LorvoriaEditorPane editorPane;
  private CommentSerializer commentSerializer;
  private HTML.Tag commentTag;
  private CommentEligibility eligibility;
  CommentTooltipHandler mouseHandler;
  private CommentPasteFilter pasteFilter;
  private GenericEnabledFilter enabledFilter;
  private CommentManager commentManager;

  /**
   * Only logs; all setup happens in editorInitialized, which reads the pane and bean services.
   */
  public CommentingPlugin(final ELJBean eljBean) {
    super(eljBean, "7.2", "commenting");
    log.debug("Loading commenting plugin");
  }

  @Override
  protected void editorInitialized() {
    commentSerializer = new CommentSerializer();

    translator = new Translator(CommentingPlugin.class);

    addCommentAction = new ActionProperties(CommentingPlugin.class, "comment_16.png", translator.getString(1), null);

    editorPane = getEditorPane();
    commentTag = getBean().getCustomTagController().getDeclaredCustomTag("e-comment");


    // It is created before the painter registration and the tooltip and paste handlers, since each
    // of them is handed this instance.
    commentManager = new CommentManager(commentTag, commentSerializer, getBean(), editorPane);

    getBean().getCustomTagController().registerViewAnnotation("img", CommentPainter.class, commentManager);

    if (editorPane != null) {
      getBean().getStyleManager().notifyOfStyleChanges();
    }

    // Registered with the broadcaster so it receives editor events; the same instance gates both
    // actions.
    enabledFilter = new GenericEnabledFilter(29, 30, true);
    getBean().getEventBroadcaster().registerBeanEditorListener(enabledFilter);

    final ActionController actionController = getBean().getActionController();
    actionController.updateAction("AddComment", addCommentAction);

    LorvoriaAction lorvoriaAction = getBean().getActionController().getAction("AddComment");

    // If the controller has no AddComment action, none of these filters are attached.
    if (lorvoriaAction != null) {
      EnableInTagFilter enableInTagFilter = new EnableInTagFilter("e-comment");
      GenericEnabledFilter dynamicContentFilter = new GenericEnabledFilter(9, 10, false);
      // Both filters are registered for events before being grouped onto the action.
      getBean().getEventBroadcaster().registerBeanEditorListener(dynamicContentFilter);
      getBean().getEventBroadcaster().registerBeanEditorListener(enableInTagFilter);
      lorvoriaAction.addEnabledFilter(EnabledFilterGroup.of(Arrays.asList(new EnabledFilter[]{enableInTagFilter, dynamicContentFilter})));
      lorvoriaAction.addEnabledFilter(enabledFilter);
    }

    final ActionProperties removeAllCommentsAction = new ActionProperties(CommentingPlugin.class, null, translator.getString(9), null);
    actionController.updateAction("RemoveAllComments", removeAllCommentsAction);
    lorvoriaAction = getBean().getActionController().getAction("RemoveAllComments");

    if (lorvoriaAction != null) {
      lorvoriaAction.addEnabledFilter(enabledFilter);
    }

    eligibility = new CommentEligibility(editorPane, getBean().getTableManager(), getBean().getSelectionManager(), getBean().getEditorActions());

    // Highlights comments that are already in the loaded document.
    List<CommentEntry> documentComments = commentManager.getComments();
    commentManager.updateHighlights(documentComments);

    boolean isEnterprise = getBean().isLicensedForEnterpriseEdition(false);
    mouseHandler = new CommentTooltipHandler(commentManager, editorPane, getBean().getViewManager(), commentTag, new CommentBeanAdapter(getBean()), isEnterprise);

    // The handler receives editor events as well as mouse motion and click events from the pane.
    getBean().getEventBroadcaster().registerBeanEditorListener(mouseHandler);

    editorPane.addMouseMotionListener(mouseHandler);
    editorPane.addMouseListener(mouseHandler);

    pasteFilter = new CommentPasteFilter(commentManager);
    // It is attached twice: as a property listener for document replacement and as a paste filter.
    editorPane.addPropertyChangeListener(pasteFilter);
    getBean().addPasteFilter(pasteFilter);

    // Registered last, so events reach raiseEvent only after every field it reads has been
    // assigned.
    getBean().getEventBroadcaster().registerBeanEditorListener(this);
  }


  @Override
  public void raiseEvent(final TextEvent textEvent) {
    if (textEvent.isRaiseEventAction("AddComment")) {
      // The event is marked handled even when the selection is not eligible and only an error is
      // shown.
      textEvent.setHandled(true);
      if (eligibility.isEligible()) {
        //select this tag
        List<HTML.Tag> tagList = CommentManager.createTagList();
        // The selection is widened to the comment tag at the cursor first, so the new comment
        // covers the range from selection start to selection end.
        getBean().getEditorActions().selectTagAtCursor(commentTag, tagList);
        commentManager.addComment(editorPane.getSelectionStart(), editorPane.getSelectionEnd());
        mouseHandler.rescheduleTooltip();
        final CommentingPlugin self = this;
        // Focusing the tooltip is deferred through SwingTasks instead of being done inline; self
        // gives the anonymous class access to the plugin.
        SwingTasks.run(new SideEffect() { @Override public void runEffect() { self.mouseHandler.focusTooltip(); } });
      } else
        new ErrorReporter().showError(editorPane, translator.getString(5));
    } else if (textEvent.getActionCommand() == 82 && textEvent.getExtraInt() == 2) {
      // This command and extra value share the paste path: a deferred highlight refresh.
      pasteFilter.scheduleRefresh();
    } else if (textEvent.isRaiseEventAction("RemoveAllComments")) {
      textEvent.setHandled(true);
      // The event is marked handled before every comment is removed.
      commentManager.removeAll();
    }
  }
}

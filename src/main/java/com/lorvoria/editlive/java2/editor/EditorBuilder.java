/*
 * Builds a complete editor panel in one static call. create first declares the configured custom
 * tags and stores a new action handler on the context. It then makes the operation manager and a
 * document modifier that routes edits through it, plus an action catalog of formatting, list,
 * table, clipboard and spell-check actions. After adding caret helpers and an optional popup menu,
 * it builds the EditorPane, decorates it, stores it on the context and wraps it in an EditorPanel.
 * The context is shared state: later steps read back what earlier ones stored, so the order of
 * steps matters.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.lists.ListToggleEvents;
import com.lorvoria.editlive.java2.editor.operation.DefaultOperationManager;

import app.editor.ActionCatalog;
import app.editor.AlignmentActions;
import app.editor.BackgroundColorFormat;
import app.editor.CaretExtended;
import app.editor.CaretTracker;
import app.editor.CatalogAction;
import app.editor.ClipboardAction;
import app.editor.ColorAction;
import app.editor.ComponentFactory;
import app.editor.ConfiguredCustomTags;
import app.editor.CssToggle;
import app.editor.Editor;
import app.editor.EditorEventSource;
import app.editor.FontFaceFormat;
import app.editor.FontSizeFormat;
import app.editor.GroupedPopupMenu;
import app.editor.HeadingAction;
import app.editor.IndentAction;
import app.editor.LoadMonitor;
import app.editor.OperationAction;
import app.editor.ParagraphPathEvents;
import app.editor.ParagraphStyleAction;
import app.editor.SideEffect;
import app.editor.SpellCheckAction;
import app.editor.TableAction;
import app.editor.TableTextEventSource;
import app.editor.UndoHistory;

import java.util.Arrays;

import javax.swing.undo.UndoManager;

/**
 * Creates and configures the editor.
 */
public final class EditorBuilder {

	/**
	 * Every collaborator is created afresh on each call except the context, event source,
	 * broadcaster and config, which the caller owns and which are shared with the returned panel.
	 */
	public static EditorPanel create(String initialText, String htmlPrefix, EditorContext editorContext,
									 boolean readOnly, boolean isSourceMode, boolean spellCheckOn, SideEffect beforeDocumentLoadProcedure,
									 Editor broadcaster, EditorEventSource eventSource, EditorConfig config) {
		// Custom tags are declared on the context before any handler or pane exists, so every
		// later step sees them.
		ConfiguredCustomTags.declare(editorContext);
		final ActionHandler actionHandler = ActionHandler.create(editorContext, eventSource, broadcaster, config);
		editorContext.setActionHandler(actionHandler);

		// This Swing UndoManager is separate from the context's UndoHistory fetched just below;
		// the pane receives both.
		final UndoManager undoManager = new UndoManager();
		final DefaultOperationManager operationManager = DefaultOperationManager.create(config);
		final UndoHistory editLiveUndoManager = editorContext.getUndoManager();
		final LoadMonitor loadMonitor = editorContext.getLoadMonitor();
		final OperationDocumentModifier documentModifier = new OperationDocumentModifier(operationManager, editorContext, config,
				loadMonitor);
		// The catalog holds exactly twenty actions in this order; OperationAction shares the same
		// operation manager that the document modifier applies edits through.
		final ActionCatalog actionCatalog = ActionCatalog.create(eventSource, Arrays.asList(new CatalogAction[]{
				new ColorAction(), new BackgroundColorFormat(), CssToggle.bold(),
				CssToggle.italic(), AlignmentActions.primary, AlignmentActions.secondary,
				new IndentAction(true), new IndentAction(false),
				new FontFaceFormat(), new FontSizeFormat(), new OperationAction(operationManager),
				new ParagraphStyleAction(), new ListToggleEvents(),
				new HeadingAction(), new TableAction(), new ClipboardAction(),
				new app.editor.TagStateEvents(),
				new ParagraphPathEvents(), new TableTextEventSource(), new SpellCheckAction()
		}));
		// The handler is read back from the context that was set above, and not taken from the
		// local variable; a null here is still handled.
		final ActionHandler actionHandler2 = editorContext.getActionHandler();
		// With no action handler there are no menu groups, so the pane gets a null popup menu.
		final GroupedPopupMenu groupedPopupMenu = actionHandler2 == null
				? null
				: new GroupedPopupMenu(actionHandler2.getMenuGroups());
		final CaretTracker caretTracker = new CaretTracker(editorContext);
		final CaretExtended caretExtended = CaretExtended.create(editorContext, documentModifier, eventSource, broadcaster);
		final EditorPane editorPane = new EditorPane(
				editorContext, isSourceMode, undoManager, operationManager, editLiveUndoManager, documentModifier,
				actionCatalog, actionHandler2, groupedPopupMenu, caretTracker, caretExtended,
				beforeDocumentLoadProcedure, config.getRootItem(), config);
		ComponentFactory.decorate(editorPane);
		// The pane is stored on the context before EditorPanel.create runs, so code reached from
		// there can find it; OperationDocumentModifier.remove reads it back this way.
		editorContext.setEditorPane(editorPane);
		return EditorPanel.create(initialText, htmlPrefix, editorContext, readOnly, spellCheckOn, broadcaster,
				actionHandler, editorPane);
	}
}

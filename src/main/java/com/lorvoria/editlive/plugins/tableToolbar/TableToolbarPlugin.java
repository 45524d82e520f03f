/*
 * Adds table editing support to the editor. Before loading completes it registers view annotations
 * for td, th and table elements. Once the editor is initialized it wires the header-mapping
 * action, gives four table actions icons and labels, attaches enabled filters, builds the inline
 * "table" toolbar and installs several handlers. After that it listens for editor events that show
 * or hide the inline toolbar. The suppressed and toolbarPending flags let a toolbar that was shown
 * before a suppression be shown again when the suppression ends.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import app.editor.ActionProperties;
import app.editor.Consumer;
import app.editor.Function;
import app.editor.HeaderMappingsAction;
import app.editor.Optional;
import app.editor.ResizeToolbarHandler;
import app.editor.SwingTasks;
import app.editor.TableAnnotationHandler;
import app.editor.ToolbarRegistry;
import app.editor.ToolbarButtonHandler;

import java.util.List;

import javax.swing.text.Element;

public class TableToolbarPlugin extends SafeLoadingPlugin implements EventListener {
    private static final Log LOG = LogFactory.getLog(TableToolbarPlugin.class);
    /**
     * Set only at the very end of editorInitialized. raiseEvent ignores all events until then,
     * because inlineToolbar is still null before that point.
     */
    private boolean initialized;
    private LorvoriaEditorPane editorPane;
    /**
     * Null until editorInitialized runs. After that it is an Optional, which stays empty when no
     * "table" toolbar layout is registered.
     */
    private Optional<InlineToolbar> inlineToolbar;
    private HeaderMappings headerMappings;
    private TableAnnotationHandler tableAnnotation;
    private GenericEnabledFilter enabledFilter;
    /**
     * Set by event 89 and cleared by event 90. While it is true, event 12 is ignored.
     */
    private boolean suppressed;
    /**
     * True after event 12 arrives while not suppressed, and false again after event 11. Event 90
     * reads it to decide whether to show the toolbar again.
     */
    private boolean toolbarPending;
    private Translator translator;

    public TableToolbarPlugin(ELJBean bean) {
        super(bean, "7.2", "tableToolbar");
        LOG.debug("Loading tableToolbar plugin,");
    }

    @Override
    protected void performPreLoadingCompleteTasks() {
        this.headerMappings = new HeaderMappings();
        // Header mappings start disabled.
        this.headerMappings.setEnabled(false);
        
        this.tableAnnotation = new TableAnnotationHandler(null, false);

        CustomTagController customTagController = getBean().getCustomTagController();
        // td and th cells share the same HeaderMappings instance, so mapping state is common to
        // both cell kinds.
        customTagController.registerViewAnnotation("td", CellAnnotation.class, this.headerMappings);
        customTagController.registerViewAnnotation("th", CellAnnotation.class, this.headerMappings);
        customTagController.registerViewAnnotation("table", TableAnnotation.class, this.tableAnnotation);

        // The pane may not exist yet at this stage. editorInitialized fetches it again if it is
        // still null.
        this.editorPane = getEditorPane();
        if (editorPane != null) {
            getBean().getStyleManager().notifyOfStyleChanges();
        }
    }

    @Override
    protected void editorInitialized() {
        if (this.editorPane == null) {
            this.editorPane = getEditorPane();
        }

        this.inlineToolbar = Optional.empty();
        this.translator = new Translator(TableToolbarPlugin.class);
        // The action object is not kept here. Its id "TableHeaderMappings" is the one looked up
        // below to attach the shared enabled filter.
        new HeaderMappingsAction(getBean(), editorPane, headerMappings, "TableHeaderMappings",
                translator.getString(8), translator.getString(7),
                getClass().getResource("table_header_mappings_16.png"));

        // The document manager is attached only now, after the annotations were registered in the
        // pre-loading step.
        this.headerMappings.setDocumentManager(getBean().getDocumentManager());

        // This single filter instance is added to all five table actions and registered as a
        // listener once.
        this.enabledFilter = new GenericEnabledFilter(29,
                        30, true);
        getBean().getEventBroadcaster().registerBeanEditorListener(this.enabledFilter);

        // Captured for the anonymous Function below, whose own this is the Function.
        TableToolbarPlugin self = this;
        ActionController actionController = getBean().getActionController();
        // The actions are updated before they are looked up. Each getAction below may still return
        // null, and any missing action is simply skipped.
        actionController.updateAction("clearCellHeaders", new ActionProperties(TableToolbarPlugin.class, "clear_cell_headers_16.png", translator.getString(3), null));
        actionController.updateAction("applyCellHeaders", new ActionProperties(TableToolbarPlugin.class, "select_headers_16.png", translator.getString(4), Boolean.TRUE));
        actionController.updateAction("percentageTableSizing", new ActionProperties(TableToolbarPlugin.class, "toggle_percentage_resizing_16.png", translator.getString(10), null));
        actionController.updateAction("pixelTableSizing", new ActionProperties(TableToolbarPlugin.class, "toggle_pixel_resizing_16.png", translator.getString(9), null));

        // Add enabled filters to the table actions
        {
            LorvoriaAction action;
            
            // The cell-selection filter is created only for this action and starts disabled.
            if ((action = actionController.getAction("clearCellHeaders")) != null) {
                action.addEnabledFilter(this.enabledFilter);
                CellSelectionFilter cellFilter = new CellSelectionFilter(getBean().getSelectionManager());
                action.addEnabledFilter(cellFilter);
                cellFilter.setEnabled(false);
                getBean().getEventBroadcaster().registerBeanEditorListener(cellFilter);
            }
            
            // This action gathers the most filters: the shared one, a table-size filter, a UI-lock
            // toggle filter and its own header toggle filter.
            if ((action = actionController.getAction("applyCellHeaders")) != null) {
                action.addEnabledFilter(this.enabledFilter);
                addTableFilter(action);
                addToggleFilter(action);
                HeaderToggleFilter headerFilter = new HeaderToggleFilter();
                action.addEnabledFilter(headerFilter);
                getBean().getEventBroadcaster().registerBeanEditorListener(headerFilter);
            }
            
            if ((action = actionController.getAction("pixelTableSizing")) != null) {
                action.addEnabledFilter(this.enabledFilter);
                addTableFilter(action);
                addToggleFilter(action);
            }

            if ((action = actionController.getAction("percentageTableSizing")) != null) {
                action.addEnabledFilter(this.enabledFilter);
                addTableFilter(action);
                addToggleFilter(action);
            }
            
            if ((action = actionController.getAction("TableHeaderMappings")) != null) {
                action.addEnabledFilter(this.enabledFilter);
            }
        }

        // If no "table" layout is registered, map leaves the Optional empty, so every later show
        // or hide request does nothing.
        this.inlineToolbar = ToolbarRegistry.get(this.getBean(), "table").map(new Function<List<List<LorvoriaAction>>, InlineToolbar>() {
            @Override public InlineToolbar apply(List<List<LorvoriaAction>> list) {
                return self.getBean().getToolbarFactory().createInlineToolbar(list, true);
            }
        });

        // The handler objects created here are not stored by this class.
        new TableEventHandler(this.editorPane, getBean().getEventBroadcaster(),
                getBean().getTableManager(), getBean().getSelectionManager(),
                getBean().getDocumentModifier());

        new HeaderActionsInstaller(getBean(), editorPane, headerMappings,
                tableAnnotation, new TableContext(getBean()));

        new ResizeToolbarHandler(getBean(), editorPane).install();
        new ToolbarButtonHandler(getBean(), editorPane).install();
        // The plugin registers itself before initialized is set, and raiseEvent ignores any event
        // delivered in that gap.
        getBean().getEventBroadcaster().registerBeanEditorListener(this);
        this.initialized = true;
        LOG.debug("initComplete for tableToolbar plugin");
    }

    /**
     * Each call creates and registers a new filter, so every action has its own UI-lock filter
     * instance.
     */
    private void addToggleFilter(LorvoriaAction action) {
        GenericEnabledFilter toggleUILock = new GenericEnabledFilter(289,
                290, true);
        action.addEnabledFilter(toggleUILock);
        getBean().getEventBroadcaster().registerBeanEditorListener(toggleUILock);
    }

    private void addTableFilter(LorvoriaAction action) {
        TableSizeFilter tableFilter = new TableSizeFilter(getBean().getSelectionManager(),
                getBean().getTableManager());
        action.addEnabledFilter(tableFilter);
        getBean().getEventBroadcaster().registerBeanEditorListener(tableFilter);
    }

    @Override
    public void raiseEvent(TextEvent textevent) {
        if (this.initialized) {
            // Only the command codes 11, 12, 89 and 90 are handled; any other code falls through
            // with no effect.
            switch (textevent.getActionCommand()) {
                case 11: {
                    // Event 11 hides the toolbar and clears the pending flag, so a later event 90
                    // will not show it again.
                    this.toolbarPending = false;
                    this.inlineToolbar.ifPresent(new Consumer<InlineToolbar>() {
                        @Override
                        public void consume(InlineToolbar res) {
                            res.hideToolbar();
                        }
                    });
                } break;
                case 12: {
                    // Example: 12 marks the toolbar pending and shows it, 89 hides it and
                    // suppresses, and 90 shows it again. A 12 that arrives while suppressed is
                    // dropped and does not set the pending flag.
                    if (!this.suppressed) {
                        this.toolbarPending = true;
                        updateInlineToolbar();
                    }
                } break;
                case 89: {
                    this.suppressed = true;
                    this.inlineToolbar.ifPresent(new Consumer<InlineToolbar>() {
                        @Override
                        public void consume(InlineToolbar res) {
                            res.hideToolbar();
                        }
                    });
                } break;
                case 90: {
                    this.suppressed = false;
                    if (this.toolbarPending) {
                        updateInlineToolbar();
                    }
                } break;
            }
        }
    }

    private void updateInlineToolbar() {
        this.inlineToolbar.ifPresent(new Consumer<InlineToolbar>() {
            @Override
            public void consume(InlineToolbar res) {
                ELJBean bean = getBean();
                // The table is found from the caret position as it is when the event is handled.
                // The paragraph at the caret is looked up first, then its table ancestor.
                Element pElement = bean.getDocumentManager().getParagraphElement(editorPane.getCaretPosition());
                Element tableElement = bean.getTableManager().getTableAncestor(pElement);
                // The toolbar work is not done here. A WebDavSession holding the toolbar and the
                // table element is given to SwingTasks.invokeLater.
                SwingTasks.invokeLater(new WebDavSession(res, tableElement));
            }
        });
    }
}

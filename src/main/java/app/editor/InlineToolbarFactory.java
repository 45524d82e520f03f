/*
 * Builds inline toolbars from nested action lists. The actions are filtered and turned into
 * components, then either packed into a panel docked in the bean's toolbar through
 * ComponentToolbar when segmented, or placed in a FloatingToolbar over the editor pane otherwise.
 * The style options are computed once in the constructor from the bean's configuration and the
 * editor configuration, and reused for every toolbar.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.ephoxaction.toolbar.ToolbarFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.JComponent;

public final class InlineToolbarFactory implements ToolbarFactory {


    private final ELJBean bean;
    private final ActionFilter actionFilter;
    private final boolean segmented;
    private final Editor config;
    private final UIOptions toolbarStyle;

    public InlineToolbarFactory(ELJBean bean, ActionFilter actionFilter, boolean segmented, Editor config) {
        this.bean = bean;
        this.actionFilter = actionFilter;
        this.segmented = segmented;
        this.config = config;

        toolbarStyle = UIOptionsFactory.optionsFor(bean.getConfig(), config);
    }

    @Override
    public final InlineToolbar createInlineToolbar(final List<List<LorvoriaAction>> actions, final boolean anchorRight) {
        Preconditions.checkNotNull(actions);

        final List<List<LorvoriaAction>> filtered = actionFilter.filter(actions);

        // Segmented toolbars get capsule buttons, floating ones textured buttons.
        final SegmentStyle buttonStyle = segmented ? SegmentStyle.SEGMENTED_CAPSULE : SegmentStyle.SEGMENTED_TEXTURED;

        final List<JComponent> components = ToolbarComponents.build(filtered, segmented, toolbarStyle, IconTheme.getDefault(), buttonStyle, LookAndFeelUtils.getLookAndFeel(), config);

        final JComponent component;
        if(segmented) {
            component = ToolbarPanels.createPanel(toolbarStyle.useLorvoriaLookAndFeel);
            ComponentUtils.addAll(component, components);
            // anchorRight has no effect on this path.
            return ComponentToolbar.create(bean.getToolBar(), component);
        } else {
            // anchorRight becomes the FloatingToolbar's placeAbove argument, and the top-limit
            // supplier comes from the filter's editor settings.
            return new FloatingToolbar(bean.getViewManager(), bean.getEditorPane(), anchorRight, bean.getScrollPane(), toolbarStyle, components, actionFilter.getEditorSettings().inlineToolbarTopLimit);
        }
    }

}

package app.editor;

import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** The Tools menu's page width panel: preset widths, "All Widths" and "Custom Width...", the current one ticked. */
public final class PageWidthPanel extends JPanel {

    public PageWidthPanel(final Supplier<PageWidth> current, final Effect clear, final Effect custom,
                          final Consumer<Integer> fixed) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        final PageWidth width = current.get();
        boolean preset = false;
        for (final BreakpointItem breakpoint : BreakpointPresets.breakpoints) {
            final JCheckBoxMenuItem item = ComponentFactory.createCheckBoxMenuItem(breakpoint.label, breakpoint.icon);
            final boolean chosen = width.isFixed() && breakpoint.width.intValue() == width.getPixels();
            item.setSelected(chosen);
            preset |= chosen;
            item.addActionListener(ActionListeners.fromSideEffect(Partials.bindConsumer(fixed, breakpoint.width)));
            add(item);
        }
        add(new JSeparator());

        final JCheckBoxMenuItem allItem = ComponentFactory.createCheckBoxMenuItem(Messages.getMessage(1623),
            EditorIcons.getFitSizeIcon());
        allItem.setSelected(!width.isFixed());
        allItem.addActionListener(ActionListeners.fromSideEffect(clear));
        add(allItem);
        add(new JSeparator());

        final boolean customWidth = width.isFixed() && !preset;
        final JCheckBoxMenuItem customItem = ComponentFactory.createCheckBoxMenuItem(Messages.getMessage(1624)
            + (customWidth ? " (" + width.getPixels() + "px)" : "") + "...");
        customItem.setSelected(customWidth);
        customItem.addActionListener(ActionListeners.fromSideEffect(custom));
        add(customItem);
    }
}

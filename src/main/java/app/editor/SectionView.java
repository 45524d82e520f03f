package app.editor;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * View of a sectioning block (div, header, footer, article, aside, nav, figure, section): a
 * vertical block with its CSS box and background.
 */
public class SectionView extends BlockView {
    public SectionView(final Element elem, final LoadMonitor loadMonitor) {
        // Its children are laid out top to bottom.
        super(elem, View.Y_AXIS, loadMonitor);
    }
}

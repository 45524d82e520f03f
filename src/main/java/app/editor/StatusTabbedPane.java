/*
 * Tabbed pane in which every tab shows one shared editor component: selecting a tab empties its
 * panel, shows a wait cursor and queues a TabSelectTask that later moves the shared component into
 * that tab and may broadcast the change. setSelectedIndex selects with broadcasting, while an
 * editor event carrying an entry object selects the matching tab without it. When there is no
 * license, or a license in its warning period, the constructor renders a text image once, and
 * paint draws it at the right end of the tab row if it fits past the last tab. The background can
 * be filled with a colour chosen by tab placement.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public class StatusTabbedPane extends BaseTabbedPane {

    private static final Log log = LogFactory.getLog(StatusTabbedPane.class);
    private static final Color transparent = new Color(0, 0, 0, 0);
    final EditorContext editor;
    /**
     * Adding it to another tab's panel detaches it from the previous one, since a component has a
     * single parent.
     */
    final Component component;
    /**
     * Set by addPanelTab and read then cleared by TabSelectTask.
     */
    boolean suppressEvent;

    private static Color tabColor = new Color(14737379);
    private static Color sideTabColor = new Color(11447982);

    /**
     * Refilled by computeVisibleRect on each paint, so no rectangle is allocated per paint.
     */
    final Rectangle visibleRect = new Rectangle();

    private final boolean drawBackground;

    /**
     * Stays null when there is no text; paint checks trialText before using it.
     */
    BufferedImage trialImage;

    private String trialText;

    public StatusTabbedPane(EditorContext editor, Component component, String name) {
        // Whether to fill the background comes from the UI options of the config's root item.
        this(editor, component, UIOptionsFactory.optionsFor(editor.getConfig().getRootItem(), DialogConstants.DEFAULT).tabBackground, name);
    }

    private StatusTabbedPane(EditorContext editor, Component component, boolean drawBackground, String name) {
        this.editor = editor;
        this.component = component;
        this.drawBackground = drawBackground;

        ComponentFactory.configure(this);

        // For events with action command 96, entries are walked from index 0 until getEntry
        // returns null, and the first tab whose entry is the event's object is selected without
        // broadcasting, which also makes TabSelectTask request focus.
        this.editor.eventBroadcaster.addListener(EventListeners.forActionCommand(96, new ValueCallback() {
            @Override
            public final void accept(Object object) {
                TextEvent event = (TextEvent) object;
                for (int i = 0; StatusTabbedPane.this.editor.getEntry(i) != null; i++) {
                    if (StatusTabbedPane.this.editor.getEntry(i) == event.getExtraObject()) {
                        StatusTabbedPane.this.selectTab(i, false);
                        break;
                    }
                }
            }
        }));

        // Without a license the text shows the days left for the base URL's host, and any failure
        // is logged and leaves trialText null so nothing is drawn; with a license, text appears
        // only for a new-format key within its warning period, using the domain age.
        License license = this.editor.getLicense();
        if (license == null) {
            try {
                this.trialText = Messages.getMessage(1542, Integer.toString(TrialPeriod.daysRemaining(this.editor.getBaseUrl().getHost())));
            } catch (Exception e1) {
                log.warn("Unable to show trial days remaining on status bar", e1);
            }
        } else if (license.hasNewKeyFormat() && license.isWithinWarningPeriod()) {
            this.trialText = Messages.getMessage(1543, Integer.toString(license.getDomainAge()));
        }
        if (this.trialText != null) {
            this.trialImage = ImageRenderer.render(this.trialText, Color.black, transparent, ComponentFactory.getDefaultComponent().getFont(), ImmutableInsets.EMPTY, Optional.<HtmlAttribute<Color, java.awt.BasicStroke>>empty());
        }
        this.setName(name);
    }

    @Override
    public void paint(Graphics graphics) {
        // Drawn after the default painting so the image sits on top of the tabs.
        super.paint(graphics);
        if (this.trialText != null) {
            Graphics2D graphics2d = (Graphics2D) graphics;

            int tabCount = getTabCount();
            (tabCount <= 0 ? Maybe.none() : Maybe.some(Integer.valueOf(tabCount - 1))).ifPresent(new ValueCallback() {
                @Override
                public final void accept(Object object) {
                    Integer integer = (Integer) object;
                    StatusTabbedPane.this.computeVisibleRect(StatusTabbedPane.this.visibleRect);
                    // n right-aligns the image one pixel inside the visible area, and it is drawn
                    // only if n lies past the last tab's right edge: visible width 500 and image
                    // width 120 give n = 379, so a last tab ending at 300 allows drawing and one
                    // ending at 400 doesn't.
                    int n = StatusTabbedPane.this.visibleRect.width - StatusTabbedPane.this.trialImage.getWidth() - 1;
                    Rectangle rectangle = StatusTabbedPane.this.getUI().getTabBounds(StatusTabbedPane.this, integer);
                    if (n > rectangle.x + rectangle.width) {
                        int n2;
                        // With native tabs the image sits at the bottom of the visible area for
                        // bottom placement (3) and at the top otherwise; with other tabs it is
                        // centred on the selected tab's row, 2 pixels lower for bottom placement.
                        if (Platform.usesNativeTabs(DialogConstants.DEFAULT)) {
                            n2 = getTabPlacement() == 3 ? StatusTabbedPane.this.visibleRect.y + StatusTabbedPane.this.visibleRect.height - StatusTabbedPane.this.trialImage.getHeight() - 1 : StatusTabbedPane.this.visibleRect.y + 1;
                        } else {
                            rectangle = StatusTabbedPane.this.getUI().getTabBounds(StatusTabbedPane.this, StatusTabbedPane.this.getSelectedIndex());
                            n2 = rectangle.y + (rectangle.height - StatusTabbedPane.this.trialImage.getHeight()) / 2;
                            if (getTabPlacement() == 3) {
                                n2 += 2;
                            }
                        }
                        graphics2d.drawImage(StatusTabbedPane.this.trialImage, null, n, n2);
                    }
                }
            });
        }
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        if (this.drawBackground) {
            // Filled before the default painting so the tabs draw over it; top placement (1) uses
            // the other colour.
            GraphicsUtil.fillColoredRect(graphics, 0, 0, this.getWidth(), this.getHeight(),
                    getTabPlacement() == 1 ? sideTabColor : tabColor);
        }
        super.paintComponent(graphics);
    }

    /**
     * Placeholder tab content holding a text pane with a wait cursor; addPanelTab gives each new
     * tab one.
     */
    static final class LoadingPanel extends JPanel {

        private final JTextPane editor;

        public LoadingPanel(LayoutManager layout) {
            super(layout);
            editor = ComponentFactory.createTextPane();

            editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            add(editor);
        }

        @Override
        public final void paint(Graphics graphics) {
            super.paint(graphics);
            // With no children, as between selectTab emptying the panel and TabSelectTask filling
            // it, the detached text pane is sized to the panel and painted directly so the tab
            // doesn't show blank.
            if (getComponentCount() == 0) {
                editor.setLocation(getLocation());
                editor.setSize(getSize());
                editor.paint(graphics);
            }
        }
    }

    public final void addPanelTab(String name) {
        String title = name;
        StatusTabbedPane tabbedPane = this;
        // The flag stops the selection caused by adding the first tab from broadcasting;
        // TabSelectTask clears it once it runs.
        suppressEvent = true;
        // A one-cell GridLayout lets the single child fill the tab.
        tabbedPane.addTab(title, null, new LoadingPanel(new GridLayout(1, 1)));
    }

    @Override
    public void setSelectedIndex(int index) {
        selectTab(index, true);
    }

    /**
     * Selection happens in two steps: the selected panel is emptied and the wait cursor set now,
     * and TabSelectTask installs the shared component on a later event-queue turn, so callers
     * can't expect the component in place when this returns.
     */
    public final void selectTab(int index, boolean b) {
        super.setSelectedIndex(index);

        int n = getSelectedIndex();
        // Guards against no selection (-1) or an empty pane.
        if (n >= 0 && getTabCount() > 0) {
            JComponent tabComponent = (JComponent) getComponentAt(n);
            tabComponent.removeAll();
            tabComponent.revalidate();
            tabComponent.repaint();
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The task gets the requested index, not the result of getSelectedIndex.
        SwingTasks.invokeLater(new TabSelectTask(this, b, index));
    }

    public final void applyPlacement(ToolbarPosition hg1) {
        // rank is passed straight through as the tab placement value.
        setTabPlacement(hg1.rank);
    }
}

package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Toolbar which floats around on top of the editor text pane.
 */
public final class FloatingToolbar extends JPanel implements InlineToolbar {
    /**
     * Scroll events move the toolbar so it stays beside its target. The listeners are only
     * attached while the toolbar is shown.
     */
    private final ScrollPaneListener scrollListener;

    /**
     * Returns the top limit in pixels. The toolbar is never placed above it.
     */
    private final Supplier<Integer> heightSupplier;

    /**
     * Style options of the toolbar
     */
    private final UIOptions style;

    /**
     * The bounds of the element the toolbar was last positioned next to.
     */
    private Rectangle targetBounds;
    private Rectangle visibleArea;

    /**
     * A reused rectangle that getExpandedBounds writes into to avoid a new allocation on every
     * call. Callers get this same object back each time.
     */
    private Rectangle boundsCache;

    private final JTextPane textPane;
    private final ViewManager viewManager;
    private final boolean placeAbove;

    /**
     * True while a queued show task that will make the toolbar visible has not yet run.
     */
    private boolean showPending;

    public FloatingToolbar(final ViewManager viewManager, final JTextPane textPane, final boolean placeAbove, final JScrollPane scrollPane, final UIOptions style, final List<JComponent> components, final Supplier<Integer> heightSupplier) {
        this.heightSupplier = heightSupplier;
        Preconditions.checkNotNull(viewManager);
        Preconditions.checkNotNull(textPane);
        Preconditions.checkNotNull(scrollPane);
        Preconditions.checkNotNull(style);
        Preconditions.checkNotNull(components);

        this.viewManager = viewManager;
        this.textPane = textPane;
        this.placeAbove = placeAbove;

        // Scroll callbacks are wrapped so they run on the Swing thread.
        scrollListener = ScrollPaneListener.attach(scrollPane, SwingTasks.wrapConsumer(new Consumer() {
            @Override
            public final void consume(Object ignore) {
                repositionAtCurrentPoint();
            }
        }));

        ComponentFactory.initialise((Component) this);

        this.style = style;
        ComponentUtils.addAll(this, components);
        setVisible(false);

        setCursor(Cursor.getDefaultCursor());
        setBorder(BorderFactory.createLineBorder(ToolbarStyle.borderColor, 1));
        setBackground(ToolbarStyle.backgroundColor);

        if (style.useCapsuleStyle) {
            setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        }
        
        // Compute the preferred size
        setSize(getPreferredSize());

        // An empty toolbar is never added to the text pane.
        if (getComponentCount() > 0) {
            textPane.add(FloatingToolbar.this);
        }

        hideToolbar();

        addMouseListener(new ClickConsumingListener());
    }

    @Override
    public final Insets getInsets() {
        if (style.useLorvoriaLookAndFeel) {
            return ToolbarStyle.padding;
        } else {
            return super.getInsets();
        }
    }

    @Override
    public final void repositionAtCurrentPoint() {
        // Only moves the toolbar once it has a target and has been placed at least once.
        if (targetBounds != null && visibleArea != null) {
            positionNear(targetBounds);
        }

        revalidate();
    }

    /**
     * Use the visible area to calculate the best position for the floating toolbar relative to the supplied {@code targetBounds}.
     * Positions vertically relative to the supplied bounds trying to be above or under depending on available space.
     *
     * @param targetBounds bounds the toolbar is to be positioned relative to
     */
    private void positionNear(final Rectangle targetBounds) {
        final Rectangle visibleArea = textPane.getVisibleRect();
        final Rectangle paneBounds = textPane.getBounds();

        setSize(getPreferredSize());

        final int xPos;
        int yPos;

        // The toolbar should be inline in the visible area and not close to the start or end
        // * For reverse languages, anchor to the right. This means the toolbar will be almost to the far right of the target;
        // * except when there's not enough space. That is when the toolbar should be to the far right
        //   of the visible area.
        // For languages read left to right, anchor to the left. This means the toolbar will be almost
        // to the far left of the target, kept inside the visible area where possible.
        if(visibleArea == null) {
            xPos = 0;
            yPos = 0;
        } else {
            final int toolbarWidth = getWidth();

            final int visibleAreaLeft = visibleArea.x;
            final int visibleAreaRight = visibleArea.x + visibleArea.width;
            final int targetLeft = targetBounds.x;
            final int targetRight = targetBounds.x + targetBounds.width;

            if(Orientation.isRightToLeft(this)) {
                // align right
                // Location for toolbar calculated by visibleRight - toolbarWidth - padding
                // Clamps when target is near or past right corder of the visible area 
                final boolean twiceTooFarRight = targetLeft > (visibleAreaRight - toolbarWidth);
                final boolean partiallyOutOfVisibleArea = targetRight > visibleAreaRight;
                final boolean toolbarIsSmallerThanTarget = targetBounds.width < toolbarWidth;
                final int XCORRECTION = 5;

                if(partiallyOutOfVisibleArea && !toolbarIsSmallerThanTarget && !(targetLeft > visibleAreaRight - toolbarWidth)) {
                    // Target is partially off the right of the visible area and it's Right-To-Left.
                    // In this case we want the toolbar to position it just on the inside of the visible area
                    xPos = visibleAreaRight - toolbarWidth - XCORRECTION; // 5 padding
                } else if ((twiceTooFarRight && !toolbarIsSmallerThanTarget) || ((targetRight - toolbarWidth < visibleAreaLeft) && toolbarIsSmallerThanTarget)) {
                    // Target is close to the end or off the left of the visible area
                    xPos = targetLeft; // try to at least anchor to the left
                } else {
                    // Anchor the toolbar right against the right hand side of the target 
                    xPos = targetRight - toolbarWidth; // Try to keep the toolbar inside the target
                }
            } else {
                // align left
                int XPADDING = 5;
                // The first choice is the target's left edge, held at least 5 px inside both sides
                // of the visible area. Then it is clamped to the target's span. For example, with
                // target x from 100 to 300 and a toolbar 150 wide, the range is 100 to 150, and
                // the result is never below 5.
                final int preferredX = Math.max(Math.min(targetLeft, visibleAreaRight - toolbarWidth - XPADDING), visibleAreaLeft + XPADDING);
                final int loX, hiX;
                if (toolbarWidth > targetBounds.width) {
                    loX = targetRight - toolbarWidth;
                    hiX = targetLeft;
                } else {
                    loX = targetLeft;
                    hiX = targetRight - toolbarWidth;
                }
                xPos = Math.max(Math.max(Math.min(preferredX, hiX), loX), XPADDING);
            }

            int visibleAreaTop = visibleArea.y;
            int visibleAreaBottom = visibleAreaTop + visibleArea.height;

            int TOOLBARTOPPADDING = 5;

            // Try to position above the target. If the top of the toolbar would be above the top limit,
            // move it below the target instead. Finally keep it inside the pane and below the top limit.
            final int space = TOOLBARTOPPADDING;
            final int toolbarHeight = getHeight();
            // This is where the toolbar would start if it sits 5 px above the target.
            int yPosAbove = targetBounds.y - space - toolbarHeight;

            Integer topLimit = heightSupplier.get();

            if(placeAbove) {
                // If the toolbar does not fit above, it goes below the target, but no lower than
                // the bottom of the visible area.
                if(yPosAbove < topLimit) {
                    int yPosBelow = visibleAreaBottom - space - toolbarHeight;
                    yPos = Math.min(targetBounds.y + targetBounds.height + space, yPosBelow);
                } else {
                    // calculate where the toolbar can fit so it does not obscure the target
                    final int hiPos = targetBounds.y + targetBounds.height - toolbarHeight;
                    // The top limit is counted from the top of the visible area here, but from the
                    // pane origin in the other tests.
                    final int loPos = visibleAreaTop + TOOLBARTOPPADDING + topLimit;

                    // if toolbar fits into space, position the toolbar between the top limit and the bottom of the target
                    if(yPosAbove < loPos) {
                        yPos = Math.min(loPos, hiPos);
                    } else {
                        // toolbar fits above the target
                        yPos = yPosAbove;
                    }
                }
            } else if(yPosAbove < topLimit) {
                // place below
                yPos = targetBounds.y + targetBounds.height + space;
            } else {
                yPos = yPosAbove;
            }

            int yPaneOffset = paneBounds.height - toolbarHeight - space;
            // The final clamp keeps the toolbar inside the pane. The top limit wins when the pane
            // is too short for both.
            yPos = Math.max(Math.min(yPos, yPaneOffset), space + (int) topLimit);
        }

        setLocation(xPos, yPos);
        this.targetBounds = targetBounds;
        this.visibleArea = visibleArea;
    }

    /**
     * Returns the toolbar bounds grown by 5 px on each side, which is the area scrolled into view
     * when the toolbar is shown.
     */
    public final Rectangle getExpandedBounds() {
        boundsCache = getBounds(boundsCache);

        if (targetBounds != null) {
            boundsCache.x = Math.min(textPane.getVisibleRect().x, getX() - 5);
        }
        boundsCache.y -= 5;
        boundsCache.height += 10;
        boundsCache.width += 10;

        return boundsCache;
    }

    @Override
    public final void hideToolbar() {
        // The visibility check happens now, but hiding is queued. Two hides in a row can both
        // queue work, which is harmless.
        if (isVisible() || showPending) {
            SwingTasks.invokeLater(new SideEffect() {
                @Override
                public final void runEffect() {
                    scrollListener.removeListeners();
                    setVisible(false);
                }
            });
        }
    }

    @Override
    public final void showToolbar() {
        // Without a target the toolbar is not positioned or made visible, but the pane still
        // scrolls to its current bounds.
        if (targetBounds != null) {
            showPending = true;
            scrollListener.addListeners();
            positionNear(targetBounds);
        }

        SwingTasks.invokeLater(new SideEffect() {
            @Override
            public final void runEffect() {
                showPending = false;
                Rectangle bounds = getExpandedBounds();
                textPane.scrollRectToVisible(bounds);
                if (targetBounds != null) {
                    setVisible(true);
                }
            }
        });
    }

    /**
     * Any external setBounds also becomes the target that the toolbar positions against.
     */
    @Override
    public final void setBounds(Rectangle r) {
        targetBounds = r;
        super.setBounds(r);
    }

    @Override
    public final void updateBounds(final Element element) {
        Rectangle r = null;
        if (element != null) {
            final Shape shape;
            // tables use the inside allocation of their view
            if (ElementUtils.getTag(element) == HTML.Tag.TABLE) {
                final ViewInfo info = viewManager.getViewInfo(element);
                shape = info == null ? null : info.getInsideAllocation();
            } else {
                // otherwise use the allocation of the element's view
                shape = viewManager.getViewAllocationFor(element);
            }
            r = shape == null ? null : shape.getBounds();
        }

        // An element with no view, or a null element, clears the target, so a later show does not
        // make the toolbar visible.
        targetBounds = r;
    }
}

/*
 * Decorates a Swing TextUI so that delegate work is bracketed by a LoadMonitor load. Guarded
 * overrides pass the delegate call to runWithFallback, directly when the call throws
 * BadLocationException and through runSafely otherwise. getEditorKit, getRootView, installUI,
 * uninstallUI, contains and the accessibility methods call the delegate directly, outside any
 * load.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * GuardedTextUI wraps the delegate TextUI and guards its painting, sizing and position methods with the specified
 * LoadMonitor. The cleanup SideEffect is run before retrying after a timeout or an out-of-memory error.
 */
public class GuardedTextUI extends TextUI {
    private static final Log log = LogFactory.getLog(GuardedTextUI.class);
    private final LoadMonitor timeoutGuard;
    private final SideEffect cleanup;
    /**
     * Package-private, so code in app.editor can reach the wrapped UI directly.
     */
    final TextUI delegate;

    public GuardedTextUI(final TextUI delegate, final LoadMonitor timeoutGuard, final SideEffect cleanup) {
        this.delegate = delegate;
        this.timeoutGuard = timeoutGuard;
        this.cleanup = cleanup;
    }

    /**
     * Adapts a plain Supplier to a ThrowingSupplier, so delegate calls that declare no checked
     * exception share the same guard.
     */
    private <B> B runSafely(final Supplier<B> action) {
        return runWithFallback(Functions2.toThrowing(action));
    }

    /**
     * The type parameter C lets a delegate's checked exception, such as BadLocationException, pass
     * through unchanged; only OutOfMemoryError and ResourceError are intercepted.
     */
    private <B, C extends Throwable> B runWithFallback(final ThrowingSupplier<B, C> action) throws C {
        try {
            // startLoad sits inside the try, so endLoad in the finally runs even if startLoad or
            // the action throws.
            timeoutGuard.startLoad();
            return action.get();
        } catch (final OutOfMemoryError e) {
            log.error("Failed to paint, loading cached source", e);
            // The retry runs inside the catch block, so if it fails again the error leaves this
            // method instead of triggering a further retry.
            return runFallback(action);
        } catch (final ResourceError e) {
            log.debug("Cancelling load due to timeout", e);
            return runFallback(action);
        } finally {
            // checkTimeout must come before endLoad: LoadTimeoutMonitor returns early from a check
            // when no load is running, so after endLoad the call would do nothing.
            timeoutGuard.checkTimeout();
            timeoutGuard.endLoad();
        }
    }

    /**
     * Runs the cleanup first, then calls the same action a second time; that second result becomes
     * the method's result.
     */
    private <B, C extends Throwable> B runFallback(final ThrowingSupplier<B, C> fallback) throws C {
        cleanup.runEffect();
        return fallback.get();
    }

    @Override
    public Rectangle modelToView(final JTextComponent comp, final int pos) throws BadLocationException {
        // A BadLocationException from the delegate is not caught here and reaches the caller, with
        // the load still ended in the finally block.
        return runWithFallback(new ThrowingSupplier<Rectangle, BadLocationException>() {
            public Rectangle get() throws BadLocationException {
                return delegate.modelToView(comp, pos);
            }
        });
    }

    @Override
    public Rectangle modelToView(final JTextComponent comp, final int pos, final Position.Bias bias) throws BadLocationException {
        return runWithFallback(new ThrowingSupplier<Rectangle, BadLocationException>() {
            public Rectangle get() throws BadLocationException {
                return delegate.modelToView(comp, pos, bias);
            }
        });
    }

    @Override
    public int viewToModel(final JTextComponent comp, final Point pt) {
        // The int result is boxed by the Supplier and unboxed on return.
        return runSafely(new Supplier<Integer>() {
            public Integer get() {
                return delegate.viewToModel(comp, pt);
            }
        });
    }

    @Override
    public int viewToModel(final JTextComponent comp, final Point pt, final Position.Bias[] biasReturn) {
        return runSafely(new Supplier<Integer>() {
            public Integer get() {
                return delegate.viewToModel(comp, pt, biasReturn);
            }
        });
    }

    @Override
    public int getNextVisualPositionFrom(final JTextComponent comp, final int pos, final Position.Bias bias,
                                         final int direction, final Position.Bias[] biasRet) throws BadLocationException {
        return runWithFallback(new ThrowingSupplier<Integer, BadLocationException>() {
            public Integer get() throws BadLocationException {
                return delegate.getNextVisualPositionFrom(comp, pos, bias, direction, biasRet);
            }
        });
    }

    @Override
    public void damageRange(final JTextComponent comp, final int p1, final int p2) {
        runSafely(new SideEffect() {
            public void runEffect() {
                delegate.damageRange(comp, p1, p2);
            }
        });
    }

    @Override
    public void damageRange(final JTextComponent comp, final int p1, final int p2, final Position.Bias firstBias, final Position.Bias secondBias) {
        runSafely(new SideEffect() {
            public void runEffect() {
                delegate.damageRange(comp, p1, p2, firstBias, secondBias);
            }
        });
    }

    @Override
    public EditorKit getEditorKit(final JTextComponent comp) {
        // Not guarded: the editor kit is returned straight from the delegate, without starting a
        // load.
        return delegate.getEditorKit(comp);
    }

    @Override
    public String getToolTipText(final JTextComponent comp, final Point pt) {
        return runSafely(new Supplier<String>() {
            public String get() {
                return delegate.getToolTipText(comp, pt);
            }
        });
    }

    @Override
    public void paint(final Graphics g, final JComponent c) {
        // Painting goes through the guard, so an out-of-memory error while painting leads to
        // cleanup and one more paint attempt.
        runSafely(new SideEffect() {
            public void runEffect() {
                delegate.paint(g, c);
            }
        });
    }

    @Override
    public void update(final Graphics g, final JComponent c) {
        runSafely(new SideEffect() {
            public void runEffect() {
                delegate.update(g, c);
            }
        });
    }

    @Override
    public Dimension getPreferredSize(final JComponent c) {
        return runSafely(new Supplier<Dimension>() {
            public Dimension get() {
                return delegate.getPreferredSize(c);
            }
        });
    }

    @Override
    public Dimension getMinimumSize(final JComponent c) {
        return runSafely(new Supplier<Dimension>() {
            public Dimension get() {
                return delegate.getMinimumSize(c);
            }
        });
    }

    @Override
    public Dimension getMaximumSize(final JComponent c) {
        return runSafely(new Supplier<Dimension>() {
            public Dimension get() {
                return delegate.getMaximumSize(c);
            }
        });
    }

    @Override
    public View getRootView(final JTextComponent t) {
        return delegate.getRootView(t);
    }

    @Override
    public void installUI(final JComponent c) {
        delegate.installUI(c);
    }

    @Override
    public void uninstallUI(final JComponent c) {
        delegate.uninstallUI(c);
    }

    @Override
    public boolean contains(final JComponent c, final int x, final int y) {
        return delegate.contains(c, x, y);
    }

    @Override
    public int getAccessibleChildrenCount(final JComponent c) {
        return delegate.getAccessibleChildrenCount(c);
    }

    @Override
    public Accessible getAccessibleChild(final JComponent c, final int i) {
        return delegate.getAccessibleChild(c, i);
    }
}

/*
 * Static helpers over the AWT system clipboard and the optional selection clipboard: checking
 * whether text can be pasted, reading contents wrapped in Optional, and storing a string. Every
 * public method is synchronized on the class, so calls from different threads run one at a time.
 * canPaste reads the system clipboard and answers false instead of failing when that read raises
 * ClassFormatError.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class ClipboardUtil
{
    private static final Log log;

    private ClipboardUtil()
    {
        super();
    }

    public static synchronized boolean canPaste()
    {
        return hasStringContent(getSystemClipboard());
    }

    private static boolean hasStringContent(final Clipboard clipboard)
    {
        try
        {
            final Transferable transferable;
            // getContents returns null when the clipboard holds nothing, which counts as nothing
            // to paste.
            if ((transferable = clipboard.getContents(null)) == null)
            {
                return false;
            }
            return transferable.isDataFlavorSupported(DataFlavor.stringFlavor);
        }
        catch (ClassFormatError classFormatError)
        {
            // The error is reported and logged, then swallowed so the context menu can simply
            // disable paste.
            ErrorReporter.report(classFormatError);
            ClipboardUtil.log.debug("ClassFormatError attempting to read clipboard data for context menu, paste is disabled");
            return false;
        }
    }

    public static synchronized Optional<Transferable> getClipboardContents()
    {
        return Optional.ofNullable(readContents(getSystemClipboard()));
    }

    private static synchronized Transferable readContents(final Clipboard clipboard)
    {
        // Does not catch a SecurityException when access to the system clipboard
        // has been denied.
        return clipboard.getContents(null);
    }

    public static synchronized Clipboard getSystemClipboard()
    {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    public static synchronized Optional<Clipboard> getSelectionClipboard()
    {
        try
        {
            // getSystemSelection returns null on platforms without a selection clipboard, and
            // ofNullable turns that into an empty Optional.
            return Optional.ofNullable(Toolkit.getDefaultToolkit().getSystemSelection());
        }
        catch (SecurityException ex)
        {
            // access to the selection clipboard was denied
            return Optional.empty();
        }
    }

    public static synchronized Optional<Transferable> getSelectionContents()
    {
        // Empty when no selection clipboard is available or when it holds no contents.
        return getSelectionClipboard().flatMap(new Function<Clipboard, Optional<Transferable>>()
        {
            public final Optional<Transferable> apply(final Clipboard clipboard)
            {
                return Optional.ofNullable(clipboard.getContents(null));
            }
        });
    }

    public static synchronized void setClipboardText(final Clipboard clipboard, final String s, final ClipboardOwner clipboardOwner)
    {
        // The owner is told through ClipboardOwner when other content later replaces this string.
        clipboard.setContents(new StringSelection(s), clipboardOwner);
    }

    static
    {
        log = LogFactory.getLog(ClipboardUtil.class);
    }
}

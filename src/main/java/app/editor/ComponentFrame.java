/*
 * Wraps one component in an 800×600 frame, filling the centre of a border layout, applying window
 * defaults only when not embedded and enabling full screen when the shared handler reports it
 * available. The close box does nothing, so closing has to be handled by whoever owns the frame.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import com.lorvoria.editlive.java2.editor.DialogConstants;

public final class ComponentFrame extends JFrame {
    private static FullScreenHandler fullScreenHandler = new MacFullScreenSupport();

    public ComponentFrame(JComponent component, String title)
    {
        super(title);
        BorderLayout borderLayout = new BorderLayout();
        if(Platform.isEmbedded(DialogConstants.EMBEDDED_MODE) == false)
        {
            ComponentUtils.applyWindowDefaults(this);
        }

        final Container contentPane = getContentPane();
        contentPane.setLayout(borderLayout);
        contentPane.add(component, BorderLayout.CENTER);

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setSize(new Dimension(800, 600));
        if (fullScreenHandler.isAvailable()) {
            fullScreenHandler.enableFullScreen(this);
        }
    }
}

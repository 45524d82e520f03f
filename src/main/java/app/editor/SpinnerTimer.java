/*
 * Swing timer that advances a spinner every 80 milliseconds and repaints its component.
 */
package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.Timer;

public final class SpinnerTimer extends Timer implements ActionListener {
    private final WeakReference<SpinnerUI> spinner;

    public SpinnerTimer(SpinnerUI spinnerUI) {
        super(80, null);
        // A weak reference lets the SpinnerUI be garbage collected while this timer runs; once it
        // is gone, the next tick stops the timer.
        this.spinner = new WeakReference<>(spinnerUI);
        addActionListener(this);
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        SpinnerUI spinnerUI = this.spinner.get();
        if (spinnerUI == null) {
            stop();
        } else {
            spinnerUI.advance();
            spinnerUI.getComponent().repaint();
        }
    }
}

package app.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A button being watched: each change of its state or the pointer going over or off it goes to a consumer. */
public final class Subscription {
    /** Whether the pointer is over the button or it is armed or pressed. */
    public static final Function<Subscription, Boolean> ACTIVE = new Function<Subscription, Boolean>() {
        @Override
        public Boolean apply(final Subscription subscription) {
            final ButtonModel model = subscription.button.getModel();
            // The model's rollover flag is only set when rollover is enabled on the button, so the
            // pointer is also tracked through hover.
            return subscription.hover || model.isRollover() || model.isArmed() || model.isPressed();
        }
    };

    private final AbstractButton button;
    private boolean hover;

    private Subscription(final AbstractButton button) {
        this.button = button;
    }

    public static Subscription subscribe(final AbstractButton button, final Consumer<EventObject> consumer) {
        final Subscription subscription = new Subscription(button);
        // No listener is removed here; both stay on the button for as long as it lives.
        button.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                consumer.consume(e);
            }
        });
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(final MouseEvent e) {
                // hover is set before the consumer runs, so ACTIVE read inside it sees the
                // pointer's new position.
                subscription.hover = true;
                consumer.consume(e);
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                subscription.hover = false;
                consumer.consume(e);
            }
        });
        return subscription;
    }
}

/*
 * Builds a combo box whose model, tooltip and contents come from one action. Setting the action
 * installs an ActionComboBoxModel over it, and a 'cleanup' property change from that action clears
 * the remembered selection. The options given at construction decide bare styling; in bare style
 * setBounds pins the height to 20 pixels and centres it in the space offered.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ListCellRenderer;

/**
 * Combo that takes an action which enables it
 */
public final class ActionComboBox extends BaseComboBox {
    private final UIOptions style;

    public ActionComboBox(LorvoriaAction action, UIOptions options,
            ListCellRenderer renderer) {
        this.style = options;

        // Must come before the model cast below, because setAction runs
        // configurePropertiesFromAction, which replaces the model with an ActionComboBoxModel.
        setAction(action);

        action.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public final void propertyChange(PropertyChangeEvent evt) {
                if ("cleanup".equals(evt.getPropertyName())) {
                    // Forget the remembered selection
                    selectedItemReminder = null;
                }
            }
        });


        ((ActionComboBoxModel) getModel()).fireContentsChanged();

        ComponentFactory.configure(this);
        setRenderer(renderer);

        if (style.bareStyle) {
            setUI(StyledComboBoxUI.create(ButtonStyle.Bare));
        }

        // Runs after setUI because installing a new UI builds its own popup, which would replace
        // the one swapped in here.
        ComboPopups.installPopup(this);
    }

    @Override
    public final void setBounds(int x, int y, int width, int height) {
        if (style.bareStyle) {
            int comboHeight = 20;
            // Example: y 0 and height 30 give y 5, while height 16 gives -2, which is clamped to
            // 0.
            y = Math.max(y + (height - comboHeight) / 2, 0);
            height = comboHeight;
        }

        super.setBounds(x, y, width, height);
    }

    @Override
    protected final void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);

        setModel(new ActionComboBoxModel((LorvoriaAction) action));

        setToolTipText((String) action.getValue(Action.NAME));
    }
}

/*
 * Shows one component at a time in a CardLayout panel keyed by enum constants: addCard files a
 * component under the constant's name and showCard brings that name's card to the front.
 */
package com.lorvoria.editlive.java2.editor;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

public final class EnumCardPanel<T extends Enum<T>> {

    private final CardLayout cardLayout = new CardLayout();
    private final JPanel panel = new JPanel(cardLayout);

    public EnumCardPanel() {
    }

    public final Component getPanel() {
        return panel;
    }

    public final void addCard(Component component, T constraint) {
        panel.add(component, constraint.name());
    }

    /**
     * CardLayout.show does nothing for a name that was never added, so showing a constant without
     * a card leaves the current card visible.
     */
    public final void showCard(T constraint) {
        cardLayout.show(panel, constraint.name());
    }
}

/*
 * Passes every key press to the owning ImageInsertDialog's handleEnterKey, which decides whether
 * to act on it.
 */
package app.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DialogKeyHandler extends KeyAdapter {

    private ImageInsertDialog owner;

    DialogKeyHandler(ImageInsertDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        this.owner.handleEnterKey(e);
    }

}

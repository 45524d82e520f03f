/*
 * Toolbar factory for a dual action item. It keeps the primary action, its paired secondary action
 * and the secondary popup factory, then builds a capsule from them using the label flag, options
 * and editor given at call time.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import javax.swing.JComponent;

final class PopupActionFactory implements QuadFunction<LorvoriaAction, Boolean, UIOptions, Editor, JComponent> {

  private LorvoriaAction action;
  private LorvoriaAction pairedAction;
  private Function popupFactory;

  PopupActionFactory(final LorvoriaAction action2, final LorvoriaAction pairedAction2, final Function popupFactory2) {
    action = action2;
    pairedAction = pairedAction2;
    popupFactory = popupFactory2;
  }

  @Override
  public final JComponent apply(final LorvoriaAction itemAction, final Boolean showLabels, final UIOptions options,
      final Editor editor) {
    final UIOptions currentOptions = options;
    final Boolean labels = showLabels;
    final PopupActionFactory factory = this;
    return CapsuleFactory.createCapsule(action, factory.pairedAction, labels, currentOptions, editor, factory.popupFactory);
  }

}

/*
 * Maps a selected button model to its action command for value lookup.
 */
package app.editor;

import javax.swing.ButtonModel;

final class ActionCommandExtractor implements Function<ButtonModel, String> {
  @Override
  public String apply(final ButtonModel model) {
    return model.getActionCommand();
  }
}

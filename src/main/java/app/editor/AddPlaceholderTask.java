/*
 * Adds a label, whose text is fetched by message id, to the owner's placeholder list when run.
 */
package app.editor;

final class AddPlaceholderTask extends SideEffect {
  private PlaceholderContext owner;

  AddPlaceholderTask(PlaceholderContext context) {
    this.owner = context;
  }

  @Override
  public final void runEffect() {
    owner.placeholders.add(ComponentFactory.createLabel(Messages.getMessage(1652)));
  }
}

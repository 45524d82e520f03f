/*
 * Deferred task that gives keyboard focus to the tab pane's shared editor component.
 */
package app.editor;

final class FocusRequestTask extends SideEffect {
    private TabSelectTask owner;

    FocusRequestTask(TabSelectTask o) {
        owner = o;
    }

    @Override
    public final void runEffect() {
        owner.tabs.component.requestFocus();
    }
}

/*
 * Runs when no LanguageOption comes with the event: it attaches a LanguageRemove toggle, which
 * clears lang and dir, to the owner's styles, pane and text component consumer.
 */
package app.editor;

final class LanguageApplyAction extends SideEffect {
    private LanguageActions owner;

    LanguageApplyAction(LanguageActions owner) {
        this.owner = owner;
    }

    @Override
    public final void runEffect() {
            new LanguageRemove()
            .attach(
                owner.styleContext, 
                owner.document,
                owner.editor.getTextComponentConsumer()
            );
    }
}

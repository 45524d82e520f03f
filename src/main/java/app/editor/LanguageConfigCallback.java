/*
 * Receives the LanguageOption taken from the event and attaches a LanguageToggle, built from the
 * option's lang and direction, to the owner's styles, pane and text component consumer.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.LanguageOption;

final class LanguageConfigCallback extends Consumer {
    private LanguageActions owner;

    LanguageConfigCallback(LanguageActions owner) {
        this.owner = owner;
    }

    @Override
    public final void consume(Object value) {
        // The value comes from the cast in LanguageActions, so it is expected to be a
        // LanguageOption.
        final var languageOption = (LanguageOption) value;
        new LanguageToggle(
            languageOption.lang, 
            languageOption.direction
            ).attach(
                owner.styleContext,
                owner.document,
                owner.editor.getTextComponentConsumer()
            );

    }
}

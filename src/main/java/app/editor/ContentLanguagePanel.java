package app.editor;

import com.lorvoria.editlive.java2.config.LanguageOption;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;

/** The Tools menu's content language panel: the configured languages, the one at the caret ticked and listed first if unconfigured. */
public final class ContentLanguagePanel extends JPanel {

    private ContentLanguagePanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
    }

    /** current may give null: no language at the caret. */
    public static ContentLanguagePanel create(final Consumer<Maybe<LanguageOption>> onChoose,
                                              final Supplier<LanguageOption> current, final List<LanguageOption> languages) {
        final ContentLanguagePanel panel = new ContentLanguagePanel();
        final LanguageOption active = current.get();
        boolean configured = false;
        for (final LanguageOption language : languages) {
            final boolean ticked = active != null && language.lang.equals(active.lang);
            configured |= ticked;
            panel.add(item(language, ticked, onChoose));
        }
        if (active != null && !configured) {
            panel.add(item(active, true, onChoose), 0);
        }
        return panel;
    }

    private static JCheckBoxMenuItem item(final LanguageOption language, final boolean ticked,
                                          final Consumer<Maybe<LanguageOption>> onChoose) {
        final JCheckBoxMenuItem item = ComponentFactory.createCheckBoxMenuItem(language.display.toString());
        item.setSelected(ticked);
        item.addActionListener(ActionListeners.fromSideEffect(Partials.bindConsumer(onChoose, Maybe.of(language))));
        return item;
    }
}

package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.config.EditorConfig;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
* Resolves what options to paste with, based on the current context state trying to paste into it, and based
* on the source of the thing trying to paste into the context state.
*/
public final class ImportModeResolver {

    private final EditorContext context;

    /**
    * Creates a new instance of ImportModeResolver
    *
    * @param context the context for the editor.
    */
    public ImportModeResolver(final EditorContext context) {
        this.context = context;
    }

    /**
    * Used to determine the importMode based on the context state.
    *
    * @param parent this is the visible component to attach the modal PasteOptionDialog to.
    * @param dataEvent a token used by configuration.
    * @param htmlMIME used by configuration and the rest of EditorKit.
    * @return the final paste option selection made by the editor where plainText, embeddedStyles and mergeStyles
    *         paste options are supported.
    */
    public ImportMode resolvePasteOption(final Component parent, final String dataEvent, final String htmlMIME) {
        // A context paste option other than NONE takes priority and is used once. Otherwise the
        // choice comes from dataEvent, htmlMIME and configuration.
        ImportMode importMode;

        final ImportMode contextPasteOption = context.getPasteOption();

        if (contextPasteOption == ImportMode.NONE) {
            // The "plainText" event always gives plain text, with no config lookup or prompt.
            if (dataEvent.equals("plainText")) {
                importMode = ImportMode.PLAIN_TEXT;
            } else if (htmlMIME.startsWith("x-editlive/html")) {
                importMode = ImportMode.HTML_STYLED_EMBEDDED;
            } else if (dataEvent.equals("excelImport")) {
                // Excel import has no "merge" or "merge_embedded_styles" choice. An unknown or
                // missing value prompts the user.
                final String styleOption = getStyleOption(dataEvent);
                if ("clean".equalsIgnoreCase(styleOption)) {
                    importMode = ImportMode.HTML_CLEAN;
                } else if ("merge_inline_styles".equalsIgnoreCase(styleOption)) {
                    importMode = ImportMode.HTML_STYLED_INLINE;
                } else if ("plain_text".equalsIgnoreCase(styleOption)) {
                    importMode = ImportMode.PLAIN_TEXT;
                } else {
                    importMode = promptPasteOption(parent, dataEvent); // no match
                }
            } else {
                // Reads "<dataEvent>.styleOption", e.g. "x.styleOption" for dataEvent "x", and
                // compares it without regard to case.
                final String styleOption = getStyleOption(dataEvent);
                if ("clean".equalsIgnoreCase(styleOption)) {
                    importMode = ImportMode.HTML_CLEAN;
                } else if ("merge".equalsIgnoreCase(styleOption)) {
                    importMode = ImportMode.HTML_STYLED_EMBEDDED;
                } else if ("merge_embedded_styles".equalsIgnoreCase(styleOption)) {
                    importMode = ImportMode.HTML_STYLED_EMBEDDED;
                } else if ("merge_inline_styles".equalsIgnoreCase(styleOption)) {
                    importMode = ImportMode.HTML_STYLED_INLINE;
                } else if ("plain_text".equalsIgnoreCase(styleOption)) {
                    importMode = ImportMode.PLAIN_TEXT;
                } else {
                    importMode = ImportMode.NONE; // no match
                }
                if (importMode == ImportMode.NONE) {
                    importMode = promptPasteOption(parent, dataEvent);
                }
            }
        } else {
            if (contextPasteOption == ImportMode.USER_PROMPT) {
                importMode = promptPasteOption(parent, dataEvent);
            } else {
                importMode = contextPasteOption;
            }
            // reset the paste option
            context.setPasteOption(ImportMode.NONE);
        }

        return importMode;
    }

    private String getStyleOption(final String dataEvent) {
        return context.getConfig().getSetting(dataEvent + ".styleOption");
    }

    /**
     * Plain text sources are offered only plain text. Every other option is shown unless its
     * setting is exactly "false".
     */
    private ImportMode promptPasteOption(final Component parent, final String source) {
        final EditorConfig config = context.getConfig();

        ImportMode[] options;
        if (source.equals("plainText")) {
            options = new ImportMode[] { ImportMode.PLAIN_TEXT };
        } else {
            final ArrayList<ImportMode> optionsList = new ArrayList<ImportMode>();
            addOptionIfEnabled(optionsList, source + ".cleanOption", ImportMode.HTML_CLEAN, config);
            addOptionIfEnabled(optionsList, source + ".mergeInlineStylesOption",
                ImportMode.HTML_STYLED_INLINE, config);
            // Never allow EMBEDDED styles for Excel import
            if (!source.equals("excelImport")) {
                addOptionIfEnabled(optionsList, source + ".mergeEmbeddedStylesOption",
                    ImportMode.HTML_STYLED_EMBEDDED, config);
            }
            addOptionIfEnabled(optionsList, source + ".plainTextOption", ImportMode.PLAIN_TEXT, config);

            options = optionsList.toArray(new ImportMode[optionsList.size()]);
        }

        final PasteOptionDialog pasteOptionDialog = new PasteOptionDialog(
                JOptionPane.getFrameForComponent(parent), options);
        pasteOptionDialog.setVisible(true);

        // A cancelled dialog yields NONE.
        return pasteOptionDialog.isConfirmed() ? pasteOptionDialog.getSelectedOption() : ImportMode.NONE;
    }

    private static void addOptionIfEnabled(final ArrayList<ImportMode> options,
            final String optionName, final ImportMode addedOption, final EditorConfig config) {
        // A missing setting counts as enabled. Unlike styleOption, the match is case-sensitive, so
        // "FALSE" still enables the option.
        if (!"false".equals(config.getSetting(optionName))) {
            options.add(addedOption);
        }
    }
}

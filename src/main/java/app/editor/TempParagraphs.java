package app.editor;

public final class TempParagraphs {

    /**
     * Only the value "false", in any letter case, turns this off; an unset, blank or other value
     * leaves it on.
     */
    public static boolean useTemporaryParagraphs() {
        // Enabled unless the system property is explicitly set to "false"
        final String parapropCreate = System.getProperty("useTemporaryParagraphs");
        return parapropCreate == null || parapropCreate.trim().isEmpty() || !"false".equalsIgnoreCase(parapropCreate);
    }
}

package app.editor;

public final class LicenseChecks {
    /**
     * Checks if the license is valid.
     *
     * @param license          the license to be checked
     * @param showAccessDialog whether to display an access alert dialog if the license is no longer valid
     * @return true if the license is valid, false otherwise
     * @see #runIfLicensed(License, SideEffect)
     * @see License#checkAccess(boolean)
     */
    public static boolean isLicenseValid(final License license, final boolean showAccessDialog) {
        // A null license always counts as valid.
        return license == null || license.checkAccess(showAccessDialog);
    }

    /**
     * Runs an action only if the license is valid.
     *
     * @param license the license to be checked
     * @param action  the action to be run
     * @see #isLicenseValid(License, boolean)
     * @see License#checkAccess(boolean)
     */
    public static void runIfLicensed(final License license, final SideEffect action) {
        // Passes true, so an unlicensed user is shown the access dialog.
        if (isLicenseValid(license, true)) {
            action.runEffect();
        }
    }
}

/*
 * Describes a resource location with its kind, label and MIME-type flag, and builds a Store for
 * it. The basic constructor leaves credentials unset and marks the locator basic. The extended
 * constructor records a username and password, and createStore then builds an authenticated store
 * instead of looking up the shared DAV resource base by kind.
 */
package app.editor;

public final class ResourceLocator {

    private final String kind;
    private final boolean useMimeType;
    private final String location;
    private final String label;
    /**
     * These are not final and only the extended constructor sets them, so they stay null for basic
     * locators.
     */
    private String username;
    private String password;
    private final boolean extended;

    /**
     * Basic constructor.
     */
    public ResourceLocator(String location, String kind, String label, boolean useMimeType) {
        this.location = location;
        this.kind = kind;
        this.label = label;
        this.useMimeType = useMimeType;
        this.extended = false;
    }

    /**
     * Extended constructor.
     */
    public ResourceLocator(
            String location,
            String kind,
            String label,
            boolean useMimeType,
            String username,
            String password
    ) {
        this.location = location;
        this.kind = kind;
        this.label = label;
        this.useMimeType = useMimeType;

        this.username = username;
        this.password = password;
        this.extended = true;
    }

    public final String getLocation() {
        return this.location;
    }

    public final String getKind() {
        return this.kind;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isUseMimeType() {
        return this.useMimeType;
    }

    public final boolean isBasic() {
        return !this.extended;
    }

    /**
     * A new loader based on configuration settings.
     */
    public final Store createStore() {
        // extended is fixed by whichever constructor ran, so this branch depends only on how the
        // object was built.
        if (this.extended) {
            return AuthenticatedStores.create(this.username, this.password);
        } else {
            return DavResourceBase.instance.current().get(this.kind, null);
        }
    }
}

/*
 * Optional capability that returns the permissions a class loader grants to a code source.
 */
package app.editor;

import java.security.CodeSource;
import java.security.PermissionCollection;

public interface PermissionProvider
    extends FeatureSupport
{

    public abstract PermissionCollection getPermissions(ClassLoader classLoader, CodeSource codeSource);
}

/*
 * Reads the permissions a class loader would grant to a code source by reflectively calling the
 * protected SecureClassLoader.getPermissions. isAvailable reports whether that method was found
 * when the class loaded.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Method;
import java.security.CodeSource;
import java.security.PermissionCollection;

public final class SecureClassLoaderPermissions
    implements PermissionProvider
{
	
    private static final Log log = LogFactory.getLog(SecureClassLoaderPermissions.class);
    private static final Method getPermissionsMethod = Reflection.findMethod(java.security.SecureClassLoader.class, "getPermissions", new Class[] {
        java.security.CodeSource.class
    });

    public SecureClassLoaderPermissions()
    {
    }

    @Override
    public final boolean isAvailable()
    {
        return getPermissionsMethod != null;
    }

    @Override
    public final PermissionCollection getPermissions(ClassLoader classLoader, CodeSource codeSource)
    {
        try
        {
            return (PermissionCollection)getPermissionsMethod.invoke(classLoader, new Object[] {
                codeSource
            });
        }
        catch(Exception exception)
        {
            FatalErrors.rethrowIfFatal(exception.getCause());
            log.error("Failed to check permissions for plugin.", exception);
            return null;
        }
    }

}

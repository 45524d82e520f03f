/*
 * Wraps the editor's registry so that reads pass straight through, while writes and removals of
 * protected keys are refused. The delegate is fetched once, when the object is made.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.registry.Registry;

public final class GuardedRegistry implements Registry {

    private final Registry delegate;

    public GuardedRegistry() {
        this.delegate = EditorContext.getRegistry();
    }

    @Override
    public void addProperty(String name, String value) {
        rejectProtectedKey(name);
        delegate.addProperty(name, value);
    }

    @Override
    public void removeProperty(String name) {
        rejectProtectedKey(name);
        delegate.removeProperty(name);
    }

    // Trial keys and the component id may not be changed through this registry.
    private static void rejectProtectedKey(String name) {
        // The prefix check is case-sensitive, but "component id" matches in any case. A rejected
        // name leaves the delegate unchanged because the check runs before the write.
        if (name.startsWith(TrialKeys.prefix()) || "component id".equalsIgnoreCase(name)) throw new IllegalArgumentException("Altering 30-day trial settings is not allowed");
    }

    @Override
    public boolean contains(String name) {
        // Reads are not guarded, so protected keys can still be looked up.
        return delegate.contains(name);
    }

    @Override
    public String getProperty(String name) {
        return delegate.getProperty(name);
    }

}

/*
 * Base contract for optional capabilities, reporting whether one can be used.
 */
package app.editor;

public interface FeatureSupport
{

    public abstract boolean isAvailable();
}

/*
 * Three toolbar placements, each with a text key, a numeric rank and whether the toolbar is
 * docked; OFF alone is undocked, and BOTTOM is the default.
 */
package app.editor;

public enum ToolbarPosition implements StringValued {
    OFF("off", 0, false), TOP("top", 1, true), BOTTOM("bottom", 3, true);
    
    public static final ToolbarPosition DEFAULT = BOTTOM;

    private final String key;
    public final int rank;
    public final boolean docked;

    ToolbarPosition(String key, int rank, boolean docked) {
        this.docked = docked;
        this.rank = rank;
        this.key = key;        
    }

    @Override
    public final String getValue() {
        return key;
    }
}

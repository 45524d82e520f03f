package app.editor;

/** The Tools menu's page width menu: the breakpoint menu over the page width (a fixed width, or none for all widths). */
public final class PageWidthPanel extends BreakpointMenu {

    public PageWidthPanel(final Supplier<PageWidth> current, final Effect clear, final Effect custom,
                          final Consumer<Integer> fixed) {
        // Reads the current width on each call, so the menu follows later changes; none arrives as
        // 0.
        super(new Supplier<BreakpointSelection>() {
            @Override
            public BreakpointSelection get() {
                return BreakpointSelection.fromValue(current.get().getPixels());
            }
        }, effect(clear), effect(custom), fixed);
    }

    /**
     * Adapts an Effect to the SideEffect that BreakpointMenu takes.
     */
    private static SideEffect effect(final Effect effect) {
        return new SideEffect() {
            @Override
            public void runEffect() {
                effect.runEffect();
            }
        };
    }
}

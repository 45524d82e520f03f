/*
 * Picks an import flavor on demand. For each filter in resultFlavors order it looks for the first
 * matching offered flavor, and the first filter that finds one decides. Filter order therefore
 * outranks the order in which the transfer offers its flavors.
 */
package app.editor;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

final class LazyFlavorImport extends Supplier<Optional<DataFlavor>> {

    final List<DataFlavor> flavors;
    private List<Function<DataFlavor, Boolean>> resultFlavors;

    LazyFlavorImport(final List<DataFlavor> flavors, final List<Function<DataFlavor, Boolean>> resultFlavors) {
        this.flavors = flavors;
        this.resultFlavors = resultFlavors;
    }

    @Override
    public Optional<DataFlavor> get() {
        return Iterables.firstPresent(new Function<Function<DataFlavor, Boolean>, Optional<DataFlavor>>() {
            @Override
            public Optional<DataFlavor> apply(Function<DataFlavor, Boolean> filter) {
                return Iterables.findFirst(filter, flavors);
            }
        }, resultFlavors);
    }
}

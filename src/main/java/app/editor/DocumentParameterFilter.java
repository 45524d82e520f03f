package app.editor;

import java.awt.datatransfer.DataFlavor;

/**
 * Filter that checks the document parameter of a data flavour.
 */
final class DocumentParameterFilter implements Function<DataFlavor, Boolean> {
    /** The basic filter to apply. */
    private Function<DataFlavor, Boolean> filter;

    /** The value to test for in the document flavour parameter. */
    private String documentValue;

    /**
     * Constructor for filter.
     *
     * @param filter wrapped filter.
     * @param documentValue the document value to test for.
     */
    DocumentParameterFilter(final Function<DataFlavor, Boolean> filter, final String documentValue) {
        // A null document value would throw from apply once a flavour with a document parameter
        // passes the wrapped filter.
        this.filter = filter;
        this.documentValue = documentValue;
    }

    /**
     * Apply the function.
     *
     * @param item the flavor to test.
     * @return true if the wrapped filter accepts the flavor and its document parameter is absent or matches.
     */
    @Override
    public Boolean apply(final DataFlavor item) {
        final boolean result;
        if (filter.apply(item)) {
            // A flavour with no document parameter passes every variant, so it matches the "all"
            // filter first.
            final String pval = item.getParameter("document");
            result = pval == null || documentValue.equalsIgnoreCase(pval);
        } else {
            result = false;
        }
        return result;
    }
}

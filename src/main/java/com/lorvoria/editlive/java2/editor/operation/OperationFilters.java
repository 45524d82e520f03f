package com.lorvoria.editlive.java2.editor.operation;

import app.editor.Function;

/**
 * Tests on tracked operations.
 */
public final class OperationFilters {

    /**
     * Operations painted with a dotted underline: property changes.
     */
    public static final Function<Operation, Boolean> MATCHES = new Function<Operation, Boolean>() {
        @Override
        public Boolean apply(Operation operation) {
            // Only the paint flag is tested; whether the operation is applied, or whose it is,
            // does not matter.
            return operation.isDottedUnderlinePainted();
        }
    };

    private OperationFilters() {
    }
}

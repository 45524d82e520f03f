package com.lorvoria.editlive.java2.editor.operation;

import java.util.Comparator;

/**
 * Document order of operations: by start, then end, then the order they were made in. Two
 * distinct operations never compare equal.
 */
public final class OperationOrder {

    public static final Comparator<Operation> COMPARATOR = new Comparator<Operation>() {
        @Override
        public int compare(Operation a, Operation b) {
            // An operation compares equal only with itself.
            if (a == b) return 0;
            int c = Integer.compare(a.getStartAffectedRange(), b.getStartAffectedRange());
            if (c == 0) c = Integer.compare(a.getEndAffectedRange(), b.getEndAffectedRange());
            // Operations on the same range go in the order they were made.
            if (c == 0) c = Integer.compare(a.getLocalId(), b.getLocalId());
            // The identity hash breaks a tie between distinct operations with the same range and
            // id, so a sorted set keeps both.
            if (c == 0) c = Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
            return c;
        }
    };

    private OperationOrder() {
    }
}

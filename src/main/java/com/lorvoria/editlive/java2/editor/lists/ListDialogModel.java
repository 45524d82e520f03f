package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Optional;
import app.editor.TagComboFactory;

/** What the list dialog shows: the list's "tag.class" name, its class combos, its state, and the number row (start, item value) unless noRows. */
public final class ListDialogModel {
    public final String attributeName;
    public final TagComboFactory tagComboFactory;
    public final ListState listState;
    public final boolean noRows;
    public final Optional<Integer> startValues;
    public final Optional<Integer> endValues;

    private ListDialogModel(final String attributeName, final TagComboFactory tagComboFactory, final ListState listState,
                            final boolean noRows, final Optional<Integer> startValues, final Optional<Integer> endValues) {
        this.attributeName = attributeName;
        this.tagComboFactory = tagComboFactory;
        this.listState = listState;
        this.noRows = noRows;
        this.startValues = startValues;
        this.endValues = endValues;
    }

    /** The list properties of the list at the caret: the number row is offered when the request is advanced. */
    public static ListDialogModel of(final ListPropertiesRequest request) {
        // The state carries only the request's style, with both numbers none. The numbers come
        // through startValues and endValues instead.
        final ListState state = ListState.create(Optional.of(request.listType.style), Maybe.<Integer>none(), Maybe.<Integer>none(), null);
        // A request that is not advanced hides the number row. Start and value are passed on
        // either way.
        return new ListDialogModel(request.label, request.tagComboFactory, state, !request.advanced, request.start, request.value);
    }
}

/*
 * Holds what the list properties dialog opens with, made through create, which turns the start and
 * item-value texts into numbers. Each text is trimmed and parsed. A text that does not parse ends
 * up as an empty Optional, just like an absent one, so the dialog gets either a number or nothing.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Function;
import app.editor.Numbers;
import app.editor.Optional;
import app.editor.Parser;
import app.editor.TagComboFactory;

/** What the list properties dialog opens with: list type, start number, item value, class combos, advanced flag and label. */
public final class ListPropertiesRequest {
    public final boolean advanced;
    public final TagComboFactory tagComboFactory;
    public final ListType listType;
    public final Optional<Integer> start;
    public final Optional<Integer> value;
    public final String label;

    private ListPropertiesRequest(final boolean advanced, final TagComboFactory tagComboFactory, final ListType listType,
                                  final Optional<Integer> start, final Optional<Integer> value, final String label) {
        this.advanced = advanced;
        this.tagComboFactory = tagComboFactory;
        this.listType = listType;
        this.start = start;
        this.value = value;
        this.label = label;
    }

    public static ListPropertiesRequest create(final boolean advanced, final TagComboFactory tagComboFactory,
                                               final ListType listType, final Optional<String> start,
                                               final Optional<String> value, final String label) {
        return new ListPropertiesRequest(advanced, tagComboFactory, listType, number(start), number(value), label);
    }

    private static Optional<Integer> number(final Optional<String> text) {
        // flatMap keeps an absent text absent, and lets a present text become absent when it fails
        // to parse.
        return text.flatMap(new Function<String, Optional<Integer>>() {
            @Override
            public Optional<Integer> apply(final String s) {
                final Parser<Integer> n = Numbers.intParser(s.trim());
                // The 0 fallback is never returned, since orElse is only reached after isSome says
                // the parser holds a value.
                return n.isSome() ? Optional.of(n.orElse(0)) : Optional.<Integer>empty();
            }
        });
    }
}

package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Function;
import app.editor.Optional;
import app.editor.Unit;

/**
 * Exactly two cases. The private constructor means instances come only from of and empty.
 */
public abstract class Maybe<A> {
    private Maybe() {}

    public abstract <T> T fold(Function<A,T> onPresent, Function<Unit,T> onAbsent);

    public static <A> Maybe<A> of(final A a) {
        return new Maybe<A>() {
            public final <T> T fold(Function<A,T> onPresent, Function<Unit,T> onAbsent) {
                return onPresent.apply(a);
            }
        };
    }

    public static <A> Maybe<A> empty() {
        return new Maybe<A>() {
            public final <T> T fold(Function<A,T> onPresent, Function<Unit,T> onAbsent) {
                return onAbsent.apply(Unit.INSTANCE);
            }
        };
    }

    public final Optional<A> toOptional() {
        return fold(Optional.<A>wrapFunction(), Optional.<A>emptyFunction());
    }

    /**
     * Equality goes through toOptional, so two of(a) values are equal when their contents are.
     */
    public boolean equals(Object x) {
        return x instanceof Maybe && toOptional().equals(((Maybe) x).toOptional());
    }
}

/*
 * Optional value encoded as a fold: of wraps a value and calls the present branch, and empty calls
 * the absent branch with Unit.INSTANCE. Every other operation, including map, ifPresent, iteration
 * and equality, goes through fold, mostly by converting to Optional.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Function;
import app.editor.Optional;
import app.editor.Unit;
import java.util.Iterator;

public abstract class Maybe<A> implements Iterable<A> {
    /**
     * The private constructor keeps the two anonymous cases in of and empty as the only
     * subclasses.
     */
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

    public static <A> Maybe<A> some(final A a) {
        return of(a);
    }

    public static <A> Maybe<A> none() {
        return empty();
    }

    /**
     * when("x", false) is empty and when("x", true) holds "x".
     */
    public static <A> Maybe<A> when(final A a, final boolean is) {
        return is ? of(a) : Maybe.<A>empty();
    }

    public final <B> Maybe<B> map(final Function<A, B> f) {
        // f runs only for a present value; an absent Maybe maps to a new empty one.
        return fold((A a) -> Maybe.of(f.apply(a)), (Unit u) -> Maybe.<B>empty());
    }

    /** Like Optional.get: null when empty. */
    public final A get() {
        return toOptional().get();
    }

    public final void ifPresent(final Function<? super A, Unit> f) {
        fold((A a) -> f.apply(a), (Unit u) -> Unit.INSTANCE);
    }

    public final void ifPresentOrElse(final Function<A, Unit> f, final Function<Unit, Unit> orElse) {
        fold(f, orElse);
    }

    public final Iterator<A> iterator() {
        return toOptional().iterator();
    }

    public final Optional<A> toOptional() {
        return fold(Optional.<A>wrapFunction(), Optional.<A>emptyFunction());
    }

    public boolean equals(Object x) {
        // Two empty Maybes compare equal, and present ones compare through their Optional forms.
        return x instanceof Maybe && toOptional().equals(((Maybe) x).toOptional());
    }
}

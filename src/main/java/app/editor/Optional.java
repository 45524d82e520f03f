/*
 * Models a value that is present or absent, with the Some and None subclasses answering each
 * operation by dispatch instead of null checks. Some reads its value through value(), which
 * ValueSome returns from a field and LazySome recomputes from a supplier on each call. ErrorNone
 * is an absent value that also holds a throwable and rethrows it, wrapped, from orDie. Plain
 * absences come from the one shared None instance handed out by empty(). Static helpers lift
 * functions over optionals, build optionals conditionally and combine two of them, while the later
 * instance methods are further names that delegate to the abstract core.
 */
package app.editor;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class Optional<T> implements Iterable<T> {
    
    // Declared first so that the shared empty instance exists before anything reads it.
    private static final None< ? > NONE = new None<Object>();
    
    /**
     * Relies on NONE already being initialised, because static fields are set in declaration
     * order.
     */
    public final static Optional<String> NONE_EMPTY = Optional.empty();
    
    /**
     * Lifts f to work on optionals: a present input is mapped, an absent one stays absent.
     */
    public static <A, B> Function< 
        Optional< A >, 
        Optional< B > 
        > mapOptional(
        final Function< A, B > f ) {
        return new Function< 
            Optional< A >, 
            Optional< B > 
            >() {
            public final Optional< B > apply(
                final Optional< A > as
                ) {
                final Optional< B > ans = as.map(f);
                return ans;
            }
        };
    }
    
    /**
     * Produces a function that maps a present value with f or returns the same fixed value for
     * every absent input.
     */
    public static <A, B> Function<Optional<A>, B> mapOrFunction(
        final Function<A, B> f,
        final B value
        ) {
        return new Function<Optional<A>, B>() {
            public final B apply(
                final Optional<A> opt
                ) {
                final B ab = opt.mapOr(f, value);
                return ab;
            }
        };
    }
    

    public static <A> Consumer<Optional<A>> ifPresentConsumer(
        final Function<A, Unit> consumer
        ) {
        return new Consumer<Optional<A>>() {
            public final void consume(
                final Optional<A> val
                ) {
                val.ifPresent(consumer);
            }
        };
    }

    /**
     * The predicate runs on every input, and a true result wraps the input even when it is null.
     */
    public static<T> Function<T, Optional<T>> ofIfFunction(
        final Function<T, Boolean> pred
        ) {
        return new Function<T, Optional<T>>() {
            public final Optional<T> apply(
                final T tx
                ) {
                return Optional.ofIf(tx, pred.apply(tx));
            }
        };
    }
    
    public abstract <B> Optional<B> map(
        Function<T, B> f
        );

    public abstract <B, C extends Throwable> Optional<B> mapThrowing(
        ThrowingFunction<T, B, C> f
        ) throws C;
    
    /**
     * Picks one of two ready-made values by presence alone; neither argument is computed lazily.
     */
    public abstract <B> B choose(
        B some,
        B none
        );
    

    public abstract <B> B mapOr(
        Function<T, B> f, 
        B notFound
        );
    
    /**
     * Unlike mapOr, the fallback is a function called with Unit.INSTANCE, so it runs only when the
     * value is absent.
     */
    public abstract <B> B mapOrElse(
        Function<T, B> f,
        Function<Unit, B> notFound
        );
    
    public abstract <B, C extends Throwable> B mapThrowingOr(
        ThrowingFunction<T, B, C> f,
        ThrowingSupplier<B, C> notFound
        ) throws C;
    
    public abstract <B> Optional<B> flatMap(
        Function<T, Optional<B>> f
        );
    public abstract <B> Optional<B> flatMapUnit(
        Function<Unit, Optional<B>> f
        );
    
    public abstract T orElseValue(T fallback);
    public abstract T orElseSupplied(Supplier<T> fallback);
    public abstract T get();
    
    public abstract <C extends Exception> T getOrThrow(
        ThrowingSupplier<T, C> fallback
        ) throws C;
    
    public abstract Optional<T> flatMapSupplied(
        Supplier<Optional<T>> fallback
        );
    public abstract Optional<T> orElse(Optional<T> fallback);
    
    public abstract <E extends Exception> T orThrow(
        E exception
        ) throws E;
    
    public abstract T orFail(String message);
    
    public abstract List<T> toList();
    
    public abstract boolean isPresent();

    /**
     * Derived from isPresent, so subclasses define presence once.
     */
    public final boolean isNone() {
        final boolean is = !this.isPresent();
        return is;
    }
    
    /**
     * An absent value never matches, because mapOr returns false without calling pred.
     */
    public final boolean anyMatch(Function<T, Boolean> pred) {
        final boolean result = this.mapOr(pred, false);
        return result;
    }
    
    /**
     * An absent value counts as matching, so this holds vacuously; for example an empty Optional
     * gives true for any predicate.
     */
    public final boolean allMatch(Function<T, Boolean> pred) {
        final boolean result = this.mapOr(pred, true);
        return result;
    }
    
    /**
     * Built on flatMap, so the predicate is only called when a value exists.
     */
    public final Optional<T> filter(final Function<T, Boolean> pred) {
        final Optional<T> guy = this;
        return guy.flatMap(new Function<T, Optional<T>>() {
            public final Optional<T> apply(
                final T p
                ) {
                if (pred.apply(p)) {
                    // Returns this same instance rather than a new wrapper, so a LazySome stays
                    // lazy after filtering.
                    return guy;
                } else {
                    return Optional.<T>empty();
                }
            }
        });
    }
    
    /**
     * Any Optional is compared using the default equivalence on its contents. Two absent values
     * are equal even if one is an ErrorNone.
     */
    @Override
    public boolean equals(Object another) {
        if (another instanceof Optional) {
            final Optional<?> grr = (Optional<?>) another;
            final Equivalence< Optional< T > > dangit = equivalence(Equivalences.<T>defaultEquivalence());
            final boolean is = dangit.eq(this, Optional.class.cast(grr));
            return is;
        } else {
            return false;
        }
    }
    
    /**
     * Builds an equality on optionals from an equality on contents: both absent is equal, exactly
     * one absent is unequal, and both present defers to eq.
     */
    public static <T> 
        Equivalence< Optional< T > > 
        equivalence(final Equivalence<T> eq) {
        
        final Equivalence<Optional<T>> equiv = new Equivalence< Optional< T > >() {
            public final boolean equivalent(
                final Optional<T> first,
                final Optional<T> second
                ) {
                final Optional<T> one = Optional.class.cast(first);
                final Optional<T> two = Optional.class.cast(second);
                if (one.isNone()) {
                    return two.isNone();
                } else {
                    if (two.isPresent()) {
                        // orDie is only reached after both sides are known to be present, so it
                        // does not throw here.
                        final boolean areSame = eq.equivalent(
                            one.orDie(),
                            two.orDie()
                        );
                        return areSame;
                    } else {
                        return false;
                    }
                }
            }
        };
        
        
        return equiv;
    }
    
    /**
     * Every instance returns the same number, so equal optionals always share a hash code, as
     * equals requires.
     */
    @Override
    public int hashCode() {
        final int number = 42;
        return number;
    }
    
    /**
     * The value is evaluated by the caller before the flag is checked; ofIf(null, true) yields a
     * present value holding null.
     */
    public static <T> Optional<T> ofIf(T some, boolean is) {
        return is ? Optional.of(some) : Optional.<T>empty();
    }
    /**
     * Unlike ofIf, the supplier is not called here; it runs each time the resulting value is read.
     */
    public static <T> Optional<T> ofSupplierIf(Supplier<T> some, boolean is) {
        if (is) {
            return new LazySome<T>(some);
        } else {
            return Optional.<T>empty();
        }
    }
    
    /**
     * A present value computed on demand. The supplier is invoked again on every read, for example
     * once for map and once more for toString.
     */
    static final class LazySome<T> extends Some<T> {
        
        private final Supplier<T> supplier;
        
        public LazySome(Supplier<T> supplier) {
            this.supplier = supplier;
        }
        
        protected final T value() {
            return this.supplier.get();
        }
        
    }
    
    /**
     * Absent exactly when the argument is null.
     */
    public static <T>
        Optional<T> ofNullable(T some) {
        return ofIf(some, some != null);
    }
    
    public static <T> Optional<T> empty() {
        // An unchecked cast; None stores no T, so one instance can stand for any type.
        final None< T > empty = (None< T >) NONE;
        final Optional<T> guy = empty;
        return guy;
    }
    
    /**
     * The throwable is kept only for orDie; every other method behaves as a plain absent value.
     */
    public static <T> Optional<T> error(Throwable throwable) {
        return new ErrorNone<T>(throwable);
    }

    /**
     * Performs no null check, so of(null) is present and holds null.
     */
    public static <T> Optional<T> of(T value) {
        return new ValueSome< T >(value);
    }
    
    public static <T>
        Function<T, Optional<T>>
        wrapFunction() {
        return new Function<T, Optional<T>>() {
            public final Optional<T> apply(
                final T value
                ) {
                final Optional<T> some = Optional.<T>of(value);
                return some;
            }
        };
    }


    /**
     * Returns a raw Function that ignores its input and always yields the shared empty value;
     * constantEmpty below does the same.
     */
    public static Function emptyFunction() {
        return new Function() {
            public final Object apply(Object value) {
                return Optional.empty();
            }
        };
    }
    
    public static <T> Supplier<Optional<T>> emptySupplier() {
        return new Supplier<Optional<T>>() {
            public final Optional<T> get() {
                return Optional.empty();
            }
        };
    }
    
    
    /**
     * The private constructor means only the nested subclasses can extend Optional.
     */
    private Optional() { }
    
    public static Function constantEmpty() {
        return new Function() {
            public final Object apply(final Object value) {
                return Optional.empty();
            }
        };
    }
    
    
    /**
     * Not final so ErrorNone can rethrow its stored throwable; otherwise it goes through orFail
     * with a fixed message.
     */
    public T orDie() {
        return this.orFail("someOrDie called on none");
    }
    
    /**
     * choose selects one of the two Unit functions by presence, and only the chosen one is
     * applied.
     */
    public final void ifSomeOrElseValue(
        Function<Unit, Unit> maybe,
        Function<Unit, Unit> notSome
        ) {
        final Function<Unit, Unit> one = this.choose(maybe, notSome);
        one.apply(Unit.INSTANCE);
    }
    
    public final void ifSomeOrElse(
        Function<T, Unit> maybe,
        Function<Unit, Unit> notSome
    ) {
        this.mapOrElse(maybe, notSome);
    }
    
    /**
     * DefaultConsumer.INSTANCE serves as the branch taken when no value is present.
     */
    public final void ifPresent(Function<T, Unit> maybe) {
        final SideEffect notSome = DefaultConsumer.INSTANCE;
        this.mapOrElse(maybe, notSome);
    }
    
    /**
     * Runs notSome only when empty, with DefaultConsumer.INSTANCE as the branch for a present
     * value.
     */
    public final void ifEmpty(SideEffect notSome) {
        this.ifSomeOrElseValue(DefaultConsumer.INSTANCE, notSome);
    }
    
    // Other names under which callers use the members above.

    public static <T> Optional<T> some(T value) {
        return Optional.of(value);
    }

    /**
     * Applies f to a present value and returns its result; otherwise returns the given value.
     */
    public final <B> B ifPresent(final Function<? super T, B> f, final B otherwise) {
        // The lambda adapts the wildcard-typed f to the exact Function<T, B> that mapOr expects.
        return this.mapOr((T value) -> f.apply(value), otherwise);
    }

    public final boolean isEmpty() {
        return this.isNone();
    }

    public final boolean hasValue() {
        return this.isPresent();
    }

    /**
     * Overloads the abstract orElse(Optional<T>) by parameter type: this one yields a bare value
     * and not an Optional.
     */
    public final T orElse(T fallback) {
        return this.orElseValue(fallback);
    }

    public final Optional<T> orElseLazy(Supplier<Optional<T>> fallback) {
        return this.flatMapSupplied(fallback);
    }

    public final T orThrow(String message) {
        return this.orFail(message);
    }

    public final <B> B mapOrSupplied(Function<T, B> f, Supplier<B> notFound) {
        return this.mapOrElse(f, notFound);
    }

    public final void ifSome(Function<T, Unit> maybe) {
        this.ifPresent(maybe);
    }

    public final void ifPresentOrElse(
        final Function<? super T, Unit> maybe,
        final Function<Unit, Unit> notSome
        ) {
        this.mapOrElse((T value) -> maybe.apply(value), notSome);
    }

    public final void whenPresentOrElse(
        Function<? super T, Unit> maybe,
        Function<Unit, Unit> notSome
        ) {
        this.ifPresentOrElse(maybe, notSome);
    }
    
    /**
     * DefaultConsumer.throwing() supplies the branch for an absent value, so maybe is only called
     * when a value exists.
     */
    public final<C extends Throwable>
        void consumeThrowing(
            ThrowingConsumer<T, C> maybe
            ) throws C {
        this.mapThrowingOr(
            maybe,
            DefaultConsumer.<T, C>throwing()
            );
    }
    
    
    public static<A, B, C> Optional<C> zip(
        final Optional<A> a,
        final Optional<B> b,
        final BiFunction<A, B, C> f
        ) {
        return Optional.zipWith(a, b, f);
    }
    
    /**
     * f runs only when both inputs are present; otherwise the fixed value is returned, for example
     * (some(2), empty) gives value.
     */
    public static<A, B, C> C zipOr(
        final Optional<A> a,
        final Optional<B> b,
        final BiFunction<A, B, C> f,
        final C value
        ) {
        if (a.isPresent() && b.isPresent()) {
            final A aval = a.orDie();
            final B bval = b.orDie();
            final C cval = f.apply(aval, bval);
            return cval;
        } else {
            return value;
        }
    }

    /**
     * Both present: f's result is wrapped with of, so a null result still counts as present.
     * Either absent: empty.
     */
    public static <A, B, C> Optional<C> zipWith(
        final Optional<A> a,
        final Optional<B> b,
        final BiFunction<A, B, C> aABToC
        ) {
        final BiFunction<A, B, C> abToC = aABToC;
        if (a.isPresent() && b.isPresent()) {
            final A aval = a.orDie();
            final B bval = b.orDie();
            final C cval = abToC.apply(aval, bval);
            return Optional.<C>of(cval);
        } else {
            return Optional.<C>empty();
        }
    }
    
    
    /**
     * Pairs this value with another into an HtmlAttribute, present only when both are present.
     */
    public final<B> Optional<HtmlAttribute<T, B>>
        pairWith(Optional<B> that) {
            
        final BiFunction< 
                T, 
                B, 
                HtmlAttribute< T, B > > abToHT =
            HtmlAttribute.<T, B>pairFunction();
            
        return Optional.zipWith(this, that, abToHT);
    }
    
    public final<B> Optional<HtmlAttribute<T, B>>
        pairWithValue(B second) {
            
        // A null second value makes the pair absent.
        return this.pairWith(Optional.<B>ofNullable(second));
    }

    
    
    /**
     * Holds its value directly, so every read returns the same object.
     */
    final static class ValueSome<T> extends Some<T> {
        
        private final T value;
        
        public ValueSome(T value_) {
            this.value = value_;
        }

        protected final T value() {
            return this.value;
        }

    }


    final static class ErrorNone<T> extends None< T > {
        
        private final Throwable error;
        
        public ErrorNone(Throwable throwable) {
            this.error = throwable;
        }

        /**
         * Wraps the stored throwable as the cause of a RuntimeException, so the original failure
         * stays in the stack trace.
         */
        public final T orDie() {
            RuntimeException e = new RuntimeException(this.error);
            throw e;
        }

    }

    /**
     * Absent value. Each method ignores its mapping function and returns either the fallback it
     * was given or another empty value.
     */
    static class None<T> extends Optional<T> {
        
        private None() { }
        
        public final< B > Optional< B > map(
            Function< T, B > unused
            ) {
            return empty();
        }
        
        public final<B, C extends Throwable> 
            Optional<B> mapThrowing(
                ThrowingFunction<T, B, C> f
                ) throws C {
            return empty();
        }
        
        public final<B> B choose(
            B notUsed,
            B other
            ) {
            return other;
        }
        
        public final<B> B mapOr(
            Function<T, B> unusedMap, 
            B name
            ) {
            return name;
        }

        public final<B> B mapOrElse(
            Function<T, B> mapper,
            Function<Unit, B> maybe
            ) {
            // The fallback function always receives Unit.INSTANCE, as it has no value to pass.
            return maybe.apply(Unit.INSTANCE);
        }
        
        public final 
            <B, C extends Throwable>
            B mapThrowingOr(
                ThrowingFunction<T, B, C> unusedConsumer,
                ThrowingSupplier<B, C> thenValue
                ) throws C {
            
            return thenValue.get();
        }
        

        
        public final <B>
        Optional<B> flatMap(
            Function< T, Optional< B > > fggsjrjr
            ) {
            return Optional.<B>empty();
        }
        
        

        public final< B > Optional< B > flatMapUnit(
            Function< Unit, Optional< B > > unusedFUU
            ) {
            return Optional.< B >empty();
        }
        
        


        public final T orElseValue(T thenValue) {
            return thenValue;
        }
        public final T orElseSupplied(Supplier<T> value) {
            return value.get();
        }
        
        /**
         * Returns null, unlike orFail and orDie, which throw.
         */
        public final T get() {
            return null;
        }

        public final Optional<T> flatMapSupplied(
            Supplier<Optional<T>> value
            ) {
            return value.get();
        }
        
        public final Optional<T> orElse(Optional<T> gwh) {
            return gwh;
        }

        /**
         * Only the supplier can produce a result here; whatever it throws escapes to the caller.
         */
        public final<C extends Exception> T getOrThrow(
            ThrowingSupplier<T, C> thenValue
            ) throws C {
            
            return thenValue.get();
        }
        
        
        
        public final boolean isPresent() {
            return false;
        }

        public final T orFail(String message) {
            final RuntimeException e = new RuntimeException(message);
            throw e;
        }
        
        /**
         * Throws the exception object the caller built, unchanged.
         */
        public final <E extends Exception> T orThrow(
            E exception
            ) throws E {
            
            throw exception;
        }

        public final List<T> toList() {
            return Collections.emptyList();
        }
        
        @Override
        public String toString() {
            return "Optional.none()";
        }
        
        public Iterator<T> iterator() {
            return Iterators.<T>empty();
        }
        
    }
    


    /**
     * Present value. Each method reads it through value(), so its subclasses decide whether it is
     * stored or recomputed.
     */
    static abstract class Some<T> extends Optional<T> {
        
        private Some() { }
        
        protected abstract T value();
        
        /**
         * The result is wrapped with of, so a function returning null still yields a present
         * Optional.
         */
        public final< B > Optional< B > map(
            Function< T, B > f
            ) {
            final B x = f.apply(this.value());
            return Optional.< B >of(x);
        }
        
        public final<B, C extends Throwable> 
            Optional<B> mapThrowing(
                ThrowingFunction<T, B, C> f
                ) throws C {
            final B x = f.apply(this.value());
            return Optional.<B>of(x);
        }
        
        /**
         * Returns the first argument; None's choose returns the second.
         */
        public final<B> B choose(
            B result,
            B notUsed
            ) {
            return result;
        }
        
        public final<B> B mapOr(
            Function< T, B > f, 
            B name
            ) {
            return f.apply(this.value());
        }


        public final<B> B mapOrElse(
            Function< T, B > f,
            Function< Unit, B >  
            unused_spec
            ) {
            return f.apply(this.value());
        }
        
        public final 
            <B, C extends Throwable> 
            B mapThrowingOr(
                ThrowingFunction< T, B, C > f,
                ThrowingSupplier< B, C > unusedName
                ) throws C {
            return f.apply(this.value());
        }
        

        public final< B > Optional< B > flatMap(
            Function< T, Optional< B > > f
            ) {
            return f.apply(this.value());
        }

        /**
         * Ignores the held value and calls f with Unit.INSTANCE; None's version returns empty
         * without calling f.
         */
        public final< B > Optional< B > flatMapUnit(
            Function< Unit, Optional< B > > f
            ) {
            return f.apply(Unit.INSTANCE);
        }

        public final T orElseValue(T notNeeded) {
            return this.value();
        }
        public final T orElseSupplied(Supplier<T> notNeeded_) {
            return this.value();
        }
        
        /**
         * The supplier is never called, and this same instance is returned.
         */
        public final Optional<T> flatMapSupplied(
            Supplier<Optional<T>> presume) {
            return this;
        }
        
        public final T get() {
            return this.value();
        }
        
        public final<C extends Exception> 
            T getOrThrow(
                ThrowingSupplier<T, C> never
                ) throws C {
            
            return this.value();
        }
        
        public final Optional<T> orElse(Optional<T> callback) {
            return this;
        }
        
        public final boolean isPresent() {
            return true;
        }
        
        public final T orFail(String never) {
            return this.value();
        }
        
        public final <E extends Exception> 
            T orThrow(E never) throws E {
            return this.value();
        }
        
        /**
         * Returns a one-element immutable list; None returns an empty one.
         */
        public final List< T > toList() {
            final List< T > result =
                Collections.< T >singletonList(this.value());
                
            return result;
        }
        
        /**
         * Renders as Optional.some(x), using String.valueOf semantics for x, so a null value shows
         * as Optional.some(null).
         */
        @Override
        public String toString() {
            final StringBuilder guy = new StringBuilder();
            guy.append("Optional");
            guy.append('.');
            guy.append("some");
            guy.append('(');
            
            final T value = this.value();
            guy.append(value);
            
            guy.append(')');
            return guy.toString();
        }
        
        /**
         * Lets a present value be looped over once in a for-each, while None yields no elements.
         */
        public Iterator<T> iterator() {
            return Iterators.singleton(this.value());
        }
        
        
    }
    
    
}

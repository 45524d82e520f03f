/*
 * Wraps a supplier so its delegate's get runs until it first succeeds and later calls return the
 * stored result. memoize is idempotent, because an already memoized supplier is returned as is.
 */
package app.editor;

public final class Memoizers {
    public static SideEffect memoizeThunk(SideEffect sideEffect) {
        return DefaultConsumer.toSideEffect(memoize((Supplier) sideEffect));
    }

    public static <T> Supplier<T> memoize(Supplier<T> supplier) {
        if (supplier instanceof MemoizedSupplier) {
            return supplier;
        }
        return new MemoizedSupplier(supplier);
    }

    static final class MemoizedSupplier<T> extends Supplier<T> {
        private final Supplier<T> delegate;
        private volatile Optional<T> memoized;

        public MemoizedSupplier(Supplier<T> supplier) {
            this.delegate = supplier;
            this.memoized = Optional.empty();
        }

        @Override
        public final T get() {
            // Double-checked locking: the volatile field lets the unlocked check see a value set
            // by another thread, and the second check inside the lock stops two threads that both
            // saw empty from both calling the delegate. If the delegate throws, memoized stays
            // empty and the next call tries again.
            if (this.memoized.isEmpty()) {
                synchronized (this) {
                    if (this.memoized.isEmpty()) {
                        this.memoized = Optional.of(this.delegate.get());
                    }
                }
            }
            return this.memoized.orDie();
        }
    }
}

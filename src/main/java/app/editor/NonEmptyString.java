/*
 * Wraps a string that is known to be neither null nor empty. The only way in is of, or the parser
 * function that calls it, and both return an absent Optional for null or empty input. Equality and
 * hashing use the wrapped text.
 */
package app.editor;

public final class NonEmptyString {
    
    
    /**
     * Both null and the empty string give an empty Optional; any other string, including
     * whitespace only such as " ", is wrapped.
     */
    public static Optional< NonEmptyString > of(final String core) {
        return core == null || core.equals("") ?
            Optional.empty() :
            Optional.< NonEmptyString > of(new NonEmptyString(core))
        ;
    }
    
    /**
     * Exposes of as a Function object so it can be passed to Optional and Parser combinators.
     */
    public final static
    Function< String, Optional< NonEmptyString > > parser =
    new Function< String, Optional< NonEmptyString > >() {
        public final Optional< NonEmptyString > apply(String core) {
            return NonEmptyString.of(core);
        }
    }
    ;
    
    private final String value;
    
    private NonEmptyString(String value) {
        this.value = value;
    }
    @Override
    public final String toString() {
        return this.value;
    }
    
    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
    
    @Override
    public final boolean equals(Object that) {
        if (that instanceof NonEmptyString) {
            NonEmptyString them = (NonEmptyString) that;
            return equalityOf.equivalent(this, them);
        } else {
            return false;
        }
    }
    
    /**
     * Compares the wrapped strings by content. Instances are never built with a null value, so
     * x.value is always safe to call equals on.
     */
    private static Equivalence< NonEmptyString > 
        equalityOf = new Equivalence< NonEmptyString >() {
        @Override
        public final boolean equivalent(
            final NonEmptyString x,
            final NonEmptyString y) {
            final boolean is = x.value.equals(y.value);
            return is;
        }
    };
    
}

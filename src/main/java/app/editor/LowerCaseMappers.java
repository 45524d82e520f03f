/*
 * Function that lowercases a NonEmptyString's text; toLowerCase() without arguments uses the
 * default locale.
 */
package app.editor;

public final class LowerCaseMappers {
    public static final Function<NonEmptyString, String> LOWERCASE = new Function<NonEmptyString, String>() {
        public final String apply(NonEmptyString nonEmptyString) {
            return nonEmptyString.toString().toLowerCase();
        }
    };
}

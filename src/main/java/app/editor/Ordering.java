/*
 * Result of a three-way comparison: less than, equal to or greater than.
 */
package app.editor;

public enum Ordering {
    LT,
    EQ,
    GT
}

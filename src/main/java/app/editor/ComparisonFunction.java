/*
 * Adapts a three-way compare into the BiFunction interface, so comparators can go wherever a
 * BiFunction returning an Ordering is expected; NATURAL_ORDER orders Integers by value.
 */
package app.editor;

public abstract class ComparisonFunction<T> implements BiFunction {
    public static BiFunction<Integer, Integer, Ordering> NATURAL_ORDER = new ComparisonFunction() {
        public final Ordering compare(Object obj, Object obj2) {
            int intValue = ((Integer) obj).intValue();
            int intValue2 = ((Integer) obj2).intValue();
            // For example, compare(3, 5) gives LT and compare(5, 5) gives EQ; unboxing a null
            // argument throws NullPointerException.
            return intValue > intValue2 ? Ordering.GT : intValue < intValue2 ? Ordering.LT : Ordering.EQ;
        }

        public final Object apply(Object obj, Object obj2) {
            return compare((Integer) obj, (Integer) obj2);
        }
    };

    public abstract Ordering compare(T t, T t2);

    public Object apply(Object obj, Object obj2) {
        return compare((T) obj, (T) obj2);
    }
}

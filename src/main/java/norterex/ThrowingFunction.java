/*
 * Function whose apply may throw a chosen GitException subtype.
 */
package norterex;

public interface ThrowingFunction<T, R, E extends GitException> {
  R apply(T aT) throws E;
}

/*
 * Tests a single character; replaceInvalid substitutes each character it flags.
 */
package norterex;

public interface InvalidCharPredicate {
    boolean isInvalid(char ch);
}

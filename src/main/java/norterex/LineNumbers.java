/*
 * Declares a final concrete LineNumberProvider that adds no members of its own.
 */
package norterex;

public final class LineNumbers extends LineNumberProvider {
}

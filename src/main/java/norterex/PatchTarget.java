/*
 * Declares an empty interface with no methods to implement.
 */
package norterex;

public interface PatchTarget {
}

/*
 * Declares a public class with no state or behaviour of its own.
 */
package norterex;

public class EmptyMarker {
}

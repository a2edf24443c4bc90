/*
 * Creates a new node from a source node, deeply when asked.
 */
package norterex;

public interface NodeCopier {
    Object createFrom(Object source, boolean deep);
}

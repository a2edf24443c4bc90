/*
 * Resolves an object id to a node, given a non-null key.
 */
package norterex;

public interface NodeResolver
{
    Object resolve(@org.jetbrains.annotations.NotNull ObjectId key);
}

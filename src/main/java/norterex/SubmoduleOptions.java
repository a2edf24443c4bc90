/*
 * An empty interface: implementing it adds no methods to a type.
 */
package norterex;

public interface SubmoduleOptions {
}

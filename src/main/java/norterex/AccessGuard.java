/*
 * A callback with one method; NOOP is a shared instance that does nothing.
 */
package norterex;

public interface AccessGuard {

    AccessGuard NOOP = () -> {};

    void run();

}

/*
 * A no-argument action whose run may throw GitException.
 */
package norterex;

public interface ThrowingRunnable {

    void run() throws GitException;

}

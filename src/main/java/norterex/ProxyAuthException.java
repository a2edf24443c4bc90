/*
 * A service exception, built from a message only, for proxy credential failures.
 */
package norterex;

public class ProxyAuthException extends ServiceException {
    public ProxyAuthException(final String message) {
        super(message);
    }
}

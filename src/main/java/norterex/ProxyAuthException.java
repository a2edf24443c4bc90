package norterex;

public class ProxyAuthException extends Exception {
    public ProxyAuthException(final String message) {
        super(message);
    }
}

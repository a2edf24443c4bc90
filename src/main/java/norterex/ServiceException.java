package norterex;

/**
 * Thrown when the connection to a hosting provider's service could not be set up.
 */
public class ServiceException extends RemoteException {
    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}

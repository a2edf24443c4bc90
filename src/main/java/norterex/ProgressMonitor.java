package norterex;

/**
 * Opens the connections of a hosting provider's requests, through the proxy the user has set up.
 */
public interface ProgressMonitor extends UrlConnectionFactory {
}

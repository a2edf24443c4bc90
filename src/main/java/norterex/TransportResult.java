/*
 * Outcome of a transport operation: it succeeded, failed, or failed on authentication.
 */
package norterex;

public enum TransportResult {
    success, failure, failure_authentication
}

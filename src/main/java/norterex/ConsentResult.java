/*
 * Consent outcome; cancelled means the dialog closed without storing anything.
 */
package norterex;

public enum ConsentResult {
    granted,
    denied,
    cancelled
}

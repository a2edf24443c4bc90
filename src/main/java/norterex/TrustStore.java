package norterex;

/**
 * The certificates the user has chosen to trust for HTTPS connections.
 */
public interface TrustStore {
}

package norterex;

/**
 * Where the interactive trust check keeps the certificate fingerprints the user accepted.
 */
public interface TrustStore extends ServiceRegistry {
}

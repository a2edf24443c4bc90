package norterex;

/**
 * The certificate store of the HTTPS clients of a hosting provider.
 */
public interface HttpClient extends TrustStore {
}

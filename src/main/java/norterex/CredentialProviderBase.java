package norterex;

/**
 * An entry of the credentials store.
 */
public abstract class CredentialProviderBase {
    protected CredentialProviderBase() {
    }
}

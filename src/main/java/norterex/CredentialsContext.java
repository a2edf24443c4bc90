package norterex;

/**
 * What the credentials of hosting providers are created within.
 */
public interface CredentialsContext {
}

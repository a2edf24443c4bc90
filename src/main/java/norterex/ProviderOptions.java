package norterex;

/**
 * The default options a hosting provider gives the accounts it creates.
 */
public interface ProviderOptions {
}

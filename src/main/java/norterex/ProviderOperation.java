package norterex;

/**
 * A running operation of a hosting provider over its accounts.
 */
public interface ProviderOperation {
}

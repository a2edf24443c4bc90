package norterex;

/**
 * The panel that a hosting provider creates to enter or edit the settings of one of its accounts.
 */
public interface ProviderOperation {
}

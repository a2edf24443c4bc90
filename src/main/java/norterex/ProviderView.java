package norterex;

/**
 * The view of one hosting provider account.
 */
public interface ProviderView {
}

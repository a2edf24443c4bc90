package norterex;

/**
 * Restricts which accounts of a hosting provider an operation works on.
 */
public interface ProviderFilter {
}

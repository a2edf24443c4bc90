package norterex;

/**
 * The settings of one account at a hosting provider.
 */
public interface HostingAccount {
}

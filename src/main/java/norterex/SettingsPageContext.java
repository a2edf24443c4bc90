package norterex;

/**
 * Where a hosting provider's settings page is shown: the account dialog that hosts it.
 */
public interface SettingsPageContext {
}

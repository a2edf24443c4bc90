package norterex;

/**
 * Where the settings of the application are kept; support requests describe them.
 */
public interface SettingsContext {
}

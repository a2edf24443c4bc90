package norterex;

/**
 * Holds the application settings that the preferences are read from and written to.
 */
public interface SettingsHolder
{
}

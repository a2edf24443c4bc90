package norterex;

/**
 * The options a window keeps among its settings.
 */
public interface SettingsOptions {
}

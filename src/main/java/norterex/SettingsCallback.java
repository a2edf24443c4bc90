package norterex;

/**
 * Called back by the settings while they are read; {@link #NONE} for a session without user interaction.
 */
public interface SettingsCallback {
    SettingsCallback NONE = new SettingsCallback() {
    };
}

package norterex;

/** Holds the settings a view was opened with. */
public interface ConfigHolder {
    Object getValue();

    /** The held value as the source a clone takes its settings from. */
    default SettingsSource getConfig() {
        return (SettingsSource) getValue();
    }
}

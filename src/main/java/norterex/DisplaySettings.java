package norterex;

/**
 * The settings of how the repository views display their content.
 */
public interface DisplaySettings extends WindowPlacement, DateFormatSettingsApi {
}

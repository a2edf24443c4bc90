package norterex;

/**
 * The dialog that shows a hosting provider's settings panel.
 */
public interface SettingsPanelParent extends SettingsContext {
}

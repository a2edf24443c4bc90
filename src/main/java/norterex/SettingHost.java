package norterex;

/**
 * The menu or tool bar that shows setting items.
 */
public interface SettingHost {
}

package norterex;

/**
 * The settings of how the log window shows its commits.
 */
public final class LogViewSettings implements ViewSettings {
}

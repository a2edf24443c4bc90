package norterex;

/**
 * How the log is refreshed: keeping what is shown where possible, or starting anew.
 */
public enum RefreshMode {
	DEFAULT,
	RESET
}

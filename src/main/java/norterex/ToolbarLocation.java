package norterex;

/**
 * Where a command sits on the toolbar of the repositories tree of the log window.
 */
public enum ToolbarLocation {
	START,
	END;

	@Override
	public String toString () {
		return "tree.toolbar." + name ().toLowerCase (java.util.Locale.ROOT);
	}
}

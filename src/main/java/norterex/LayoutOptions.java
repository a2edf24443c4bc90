package norterex;

/**
 * How the graph of the log window is laid out: as the log request asks for.
 */
public final class LayoutOptions implements LogOptions {
	public static final LayoutOptions DEFAULT = new LayoutOptions ();

	private LayoutOptions () {
	}
}

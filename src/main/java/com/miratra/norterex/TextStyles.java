package com.miratra.norterex;

import norterex.TextStyle;

/**
 * The text styles of labels and tooltips, named by their theme colors.
 */
public final class TextStyles {
	public static final TextStyle HEADING = new TextStyle("table.foreground");
	public static final TextStyle SECONDARY = new TextStyle("table.auxiliary.foregroundDark");
	public static final TextStyle WARNING = new TextStyle("tracking.warning.fore");
	public static final TextStyle AHEAD = new TextStyle("graph.aheadBehindForeground");
	public static final TextStyle BEHIND = new TextStyle("graph.aheadBehindDimmedForeground");

	private TextStyles() {
	}
}

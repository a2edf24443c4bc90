package com.miratra.norterex;

import norterex.TextStyle;

/**
 * The styles of a comment header: the author and the rest (date, state).
 */
public final class HeaderStyle {
	public static final TextStyle PRIMARY = new TextStyle("comment.textForeground");
	public static final TextStyle SECONDARY = new TextStyle("table.auxiliary.foregroundDark");

	private HeaderStyle() {
	}
}

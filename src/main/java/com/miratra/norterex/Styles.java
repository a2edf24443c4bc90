/*
 * Holds one shared text style, built from the theme key "table.highlight.foreground".
 */
package com.miratra.norterex;

import norterex.TextStyle;

public final class Styles {
	public static final TextStyle HIGHLIGHT = new TextStyle("table.highlight.foreground");

	private Styles() {
	}
}

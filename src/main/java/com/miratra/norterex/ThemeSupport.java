/*
 * Builds theme information only from SWT's static report of whether the system uses a dark theme.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.ThemeInfo;

final class ThemeSupport {

	private ThemeSupport() {
	}

	@NotNull
	static ThemeInfo detect(@NotNull final Display display) {
		return new ThemeInfo(Display.isSystemDarkTheme());
	}
}

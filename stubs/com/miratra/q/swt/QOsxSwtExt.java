// Small replacement of the maker's library com.miratra.q; a plain stand-in for its macOS hooks, which only run on macOS.
package com.miratra.q.swt;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QOsxSwtExt {
	private QOsxSwtExt() {
	}

	/**
	 * Registers the handler for URLs that macOS hands to the application; returns the URL the application was launched with.
	 * Without the macOS hooks no URL ever arrives.
	 */
	@Nullable
	public static String register(@NotNull Consumer<String> urlHandler, @NotNull Display display) {
		return null;
	}
}

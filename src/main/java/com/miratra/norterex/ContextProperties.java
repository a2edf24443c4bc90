package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The properties of the window's context that its dialogs work with.
 */
public final class ContextProperties {
	final AppContext context;

	public ContextProperties(@NotNull final AppContext context) {
		this.context = context;
	}
}

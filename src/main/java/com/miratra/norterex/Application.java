package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Settings;

/**
 * The application as the operations see it.
 */
public interface Application {
	@NotNull
	Settings getSettings();
}

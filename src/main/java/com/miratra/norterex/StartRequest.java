package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.StartMode;

/**
 * What to open on start: the mode, the repository directory (or file, or URL) and the commit to show.
 */
public final class StartRequest {
	private final StartMode mode;
	private final String path;
	private final String anchorCommit;

	public StartRequest(@NotNull final StartMode mode, @Nullable final String path, @Nullable final String anchorCommit) {
		this.mode = mode;
		this.path = path;
		this.anchorCommit = anchorCommit;
	}

	@NotNull
	public StartMode getMode() {
		return mode;
	}

	@Nullable
	public String getPath() {
		return path;
	}

	@Nullable
	public String getAnchorCommit() {
		return anchorCommit;
	}
}

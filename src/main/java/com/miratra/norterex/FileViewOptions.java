package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ViewType;

/**
 * How to open a file: in which view and at which commit.
 */
public final class FileViewOptions {
	private final ViewType viewType;
	private final String revision;

	public FileViewOptions(@NotNull final ViewType viewType, @Nullable final String revision) {
		this.viewType = viewType;
		this.revision = revision;
	}

	@NotNull
	public ViewType getViewType() {
		return viewType;
	}

	@Nullable
	public String getRevision() {
		return revision;
	}
}

package com.miratra.norterex;

import norterex.AppContextServices;
import norterex.AppServices;
import norterex.CommitFormatter;
import org.jetbrains.annotations.NotNull;

/**
 * The helpers a log window shares with its parts: the commit formatter and the provider linking of its repositories.
 */
public final class ContextHelper {
	private final AppContext appContext;
	private final CommitFormatter commitFormatter = new CommitFormatter ();

	public ContextHelper (@NotNull AppContext appContext) {
		this.appContext = appContext;
	}

	@NotNull
	public CommitFormatter getCommitFormatter () {
		return commitFormatter;
	}

	/** The services {@link norterex.CommitLinker} links commits to their provider sites with. */
	@NotNull
	public AppServices getCommitLinker () {
		return AppContextServices.of (appContext);
	}
}

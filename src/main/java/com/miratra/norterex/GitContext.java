package com.miratra.norterex;

import norterex.CommitOptions;
import norterex.GlobalStashSettingsProvider;
import norterex.RepositoryRegistry;

import org.jetbrains.annotations.NotNull;

/**
 * What a working tree window's commit, stash and tool views take from the application for their Git work.
 */
public final class GitContext {
    @NotNull
    private final AppContext appContext;

    public GitContext(@NotNull AppContext appContext) {
        this.appContext = appContext;
    }

    @NotNull
    public CommitOptions getCommitSupport() {
        return appContext.getCommitOptions();
    }

    @NotNull
    public GlobalStashSettingsProvider getStashSupport() {
        return appContext.getOperationSettings().getStashSettings();
    }

    @NotNull
    public RepositoryRegistry getRepositoryProvider() {
        return appContext.getRepositoryRegistry();
    }
}

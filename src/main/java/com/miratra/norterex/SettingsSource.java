package com.miratra.norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import norterex.ActionManager;

/**
 * What the file monitor takes from the application: its actions (for notices) and the Git executable in use.
 */
public final class SettingsSource {
    private final ActionManager actions;
    private final Supplier<?> gitExecutable;

    public SettingsSource(@NotNull ActionManager actions, @NotNull Supplier<?> gitExecutable) {
        this.actions = actions;
        this.gitExecutable = gitExecutable;
    }

    @NotNull
    public ActionManager getActions() {
        return actions;
    }

    public Object getGitExecutable() {
        return gitExecutable.get();
    }
}

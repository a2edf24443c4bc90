/*
 * Base of actions that apply a revision to a branch. perform runs the subclass's executeRevision
 * on the default branch given at construction. Only if that returns normally is the revision
 * passed to the callback. The title falls back to the name when no dialog title is given.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An action that applies a chosen revision to a branch; subclasses run the git command.
 */
abstract class RevisionDialog {
    @NotNull
    protected final List<String> revisionOptions;
    private final String title;
    private final RefConsumer callback;
    private final Branch defaultBranch;
    private final UiContext ui;

    protected RevisionDialog(final String name, final Set accelerators, final RefConsumer callback,
                             final Branch defaultBranch, final List branches, final String revisionName,
                             final String actionDescription, final String dialogTitle,
                             final String dialogMessage, final String dialogDescription,
                             final Preferences preferences, final String revisionPropertyKey,
                             final boolean isSubmoduleScope, final CellLayout layout,
                             final DialogStateStore gkService, final UiContext ui) {
        this.title = dialogTitle != null ? dialogTitle : name;
        this.callback = callback;
        this.defaultBranch = defaultBranch;
        this.ui = ui;
        // Immutable either way: in submodule scope it holds the single option
        // --recurse-submodules, otherwise it is empty.
        this.revisionOptions = isSubmoduleScope ? List.of("--recurse-submodules") : List.of();
    }

    protected abstract void executeRevision(@NotNull String revision, @NotNull Branch branch,
                                            @NotNull GitApi api, @NotNull ModelNotifier notifier,
                                            @NotNull OutputMode listener) throws GitException;

    public void perform(@NotNull String revision, @NotNull GitApi api, @NotNull ModelNotifier notifier,
                        @NotNull OutputMode listener) throws GitException {
        // A GitException from the command propagates to the caller and skips the callback, so the
        // callback only sees revisions that were applied.
        executeRevision(revision, defaultBranch, api, notifier, listener);
        callback.accept(revision);
    }

    public String getTitle() {
        return title;
    }

    public UiContext getUi() {
        return ui;
    }
}

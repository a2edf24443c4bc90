package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a named revision, e.g. a stash, by selecting the commit it refers to in the log of the window.
 */
final class RevisionNavigator {
    private RevisionNavigator() {
    }

    static void show(@NotNull NamedRevision revision, @NotNull ActionContext root, @NotNull ActionTarget target) {
        root.getNavigator().select(revision.getObjectId());
    }
}

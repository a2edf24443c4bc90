/*
 * A background task that, on confirm, collects the submodule's file changes that pass the filter
 * and posts them to the owner's discard-with-checks on the UI thread. In finish it hands the path
 * of ref to the status refresher. The discard itself, including its checks, is left to the owner.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the changed files of a submodule that the discard filter selects and hands them to the discard command.
 */
final class SubmoduleDiscardTask extends BackgroundTask {
    @NotNull
    private final DiscardCommandHandler owner;
    @NotNull
    private final ChangeFilter filter;
    @NotNull
    private final Ref ref;
    @NotNull
    private final Consumer<Path> statusRefresher;
    @NotNull
    private final SubmoduleHolder holder;
    @NotNull
    private final Ref submoduleRef;
    @NotNull
    private final SelectionInfo props;

    SubmoduleDiscardTask(@NotNull DiscardCommandHandler owner, @NotNull ChangeFilter filter, @NotNull Ref ref, @NotNull Consumer<Path> statusRefresher,
                         @NotNull SubmoduleHolder holder, @NotNull Ref submoduleRef, @NotNull SelectionInfo props) {
        this.owner = owner;
        this.filter = filter;
        this.ref = ref;
        this.statusRefresher = statusRefresher;
        this.holder = holder;
        this.submoduleRef = submoduleRef;
        this.props = props;
    }

    @Override
    protected void onConfirm() {
        final List<FileChange> changes = new ArrayList<>();
        // getFiles returns a raw collection, so each entry is type-checked; only FileChange items
        // whose index state, work-tree state and kind the filter accepts are kept.
        for (Object file : holder.getFiles()) {
            if (file instanceof FileChange change && filter.matches(change.getIndexState(), change.getWorkTreeState(), change.getKind())) {
                changes.add(change);
            }
        }
        // The discard is passed submoduleRef, while ref is only used for the path refreshed in
        // finish; an empty change set is passed on as well.
        UiThread.runOnUi(() -> owner.discardWithChecks(submoduleRef, new FileChangeSet(changes), props));
    }

    @Override
    protected void finish() {
        statusRefresher.accept(NodeHandle.getPath(ref));
    }
}

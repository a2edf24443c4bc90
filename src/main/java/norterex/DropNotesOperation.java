/*
 * Repository task that deletes AI notes. It reads the configured notes refs and loads the notes
 * under them and under the ask ref. It intersects that table with the default view and drops the
 * resulting notes from each ref. It then clears the owner's note matcher and returns no result.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DropNotesOperation extends ExecutableTask {
    final DropAllNotesHandler parent;

    DropNotesOperation(DropAllNotesHandler parent, RepoRef ref) {
        super(ref);
        this.parent = parent;
    }

    @Override
    protected @Nullable Result execute(@NotNull NodeHandle handle, @NotNull GitRepository handler,
      @NotNull CommandOutputSink sink, @NotNull ModelNotifier notifier,
      @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        PooledRepository handler1 = handler.openHandle();
        StoredConfig config = handler1.getConfig();
        Repository2 repository = handler1.getRepository();
        // The ref list comes from the repository's stored config together with its options.
        List<ContextRef> notesRefs = AiConfig.load(config, repository.getOptions()).getNotesRefs();
        // The ask ref is loaded together with the configured refs, so one set covers notes from
        // both.
        Set notesToDrop = NoteIndex.loadNotes(repository, Lists.union(new Collection[]{notesRefs, Set.of(AiConfig.ASK_REF)}))
          .getNoteTable().intersect(RepoView.DEFAULT);

        GrepOperations grep = handler.createGrepOperations();
        OutputMode outputMode = sink.getOutputMode();
        for (ContextRef ref : notesRefs) {
            grep.dropNotesFor(ref, notesToDrop, outputMode);
        }

        // the additional ref is not part of the configured notes refs
        grep.dropNotesFor(AiConfig.ASK_REF, notesToDrop, outputMode);

        // Reaches the owner through the handler and action chain.
        this.parent.parent.owner.noteMatcher.clear();
        return null;
    }
}

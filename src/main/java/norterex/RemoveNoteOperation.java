/*
 * Job that deletes the note of the entry's category from the entry's commit, with the selection of
 * the task's model as its target.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RemoveNoteOperation implements Job {
    final RemoveNoteTask owner;

    RemoveNoteOperation(RemoveNoteTask owner) {
        this.owner = owner;
    }

    @Override
    public @NotNull Set<JobTarget> getTargets() {
        return Set.of(owner.commit.getSelected());
    }

    @Override
    public @Nullable Result execute(@NotNull ClientEnvironmentFactory clientFactory, @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier modelNotifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        var clientEnv = clientFactory.createClientEnvironment(owner.commit);

        try (var ignored = clientEnv) {
            var grep = clientEnv.createGrepOperations();
            // The commit comes from the note entry itself, not from the model; the environment is
            // closed after the call even if it throws.
            grep.removeNote(owner.note.getCategory().getName(), owner.note.getCommit(), outputSink.getSink());
        }

        return null;
    }
}

/*
 * Job that marks a note closed. It sets the resolution attribute to closed, clears the flag, and
 * rewrites the note on its commit with replace set.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ResolveNoteOperation implements Job {
	final ResolveNoteTask owner;

	ResolveNoteOperation(ResolveNoteTask owner) {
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
			var updatedNote =
					owner.note.withAttributes(
							owner.note.getAttributes()
									.with("resolution", "closed")
					.withFlag(false));

			var grep = clientEnv.createGrepOperations();
			// The text written is what getText returns for the updated attributes, and it replaces
			// the existing note for that category on the entry's commit.
			grep.addNote(
					updatedNote.getCategory().getName(),
					updatedNote.getCommit(),
					updatedNote.getAttributes().getText(),
					true,
					outputSink.getSink());
		}

		return null;
	}
}

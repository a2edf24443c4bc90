/*
 * Job that writes a note for the commit held by its AddNoteTask, using the category name, final
 * text and replace flag it was built with.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AddNoteOperation implements Job {
	final AskPrompt category;
	final String text;
	final boolean replace;
	final AddNoteTask owner;

	AddNoteOperation(AddNoteTask owner, AskPrompt category, String text, boolean replace) {
		this.owner = owner;
		this.category = category;
		this.text = text;
		this.replace = replace;
	}

	@Override
	public @NotNull Set<JobTarget> getTargets() {
		return Set.of(owner.model.getSelected());
	}

	@Override
	public @Nullable Result execute(@NotNull ClientEnvironmentFactory clientFactory, @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier modelNotifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
		var clientEnv = clientFactory.createClientEnvironment(owner.model);

		// try-with-resources closes the client environment even when addNote throws GitException.
		try (var ignored = clientEnv) {
			var grep = clientEnv.createGrepOperations();
			grep.addNote(category.getName(), owner.commit, text, replace, outputSink.getSink());
		}

		// No Result is produced; the note write is the whole effect.
		return null;
	}
}

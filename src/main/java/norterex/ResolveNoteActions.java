/*
 * Resolution helpers for notes: labels, updates to the resolution attribute, an open check, and a
 * confirmation flow that hands a ResolveNoteTask to the dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResolveNoteActions {

	public static String describeResolve(@Nullable NoteEntry entry) {
		// With category text Review this gives Resolve 'Review' Note; a null entry gives Resolve
		// Note.
		return entry != null
				? "Resolve '" + entry.getCategory().getText() + "' Note"
				: "Resolve Note";
	}

	public static @NotNull NoteAttributes withOpenResolution(@NotNull NoteAttributes attributes) {
		return attributes.with("resolution", "open");
	}

	public static @NotNull NoteAttributes withClosedResolution(@NotNull NoteAttributes attributes) {
		return attributes.with("resolution", "closed");
	}

	public boolean isOpen(@NotNull NoteEntry entry) {
		// Comparing from the literal makes a missing resolution attribute count as not open.
		return "open".equals(entry.getAttributes().get("resolution"));
	}

	public void resolve(@NotNull NoteEntry entry, @NotNull Model model, @NotNull ActionEnvironment context) {
		new ConfirmDialog(
				"sgGitNoteResolve",
				"Resolve Note",
				"Do you want to resolve the selected note?",
				"This will mark the selected note as 'resolved'. " +
						"The raw note will still remain in the repository, but it will disappear from the GUI.",
				"Resolve",
				false,
				context.getCallback())
				.show(new ResolveNoteTask(this, context, model, entry));
	}
}

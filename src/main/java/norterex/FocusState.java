package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What the log focuses on for composing and annotating commit messages: the repository and commits
 * of its graph, and the paths when the only selected commit is shown for some paths only.
 */
final class FocusState implements ComposeSource, AiContext, StashListing {
	@NotNull
	private final Model model;
	@NotNull
	private final CommitNetBuilder sourceRef;
	@NotNull
	private final Set paths;

	private FocusState(@NotNull Model model, @NotNull CommitNetBuilder sourceRef, @NotNull Set paths) {
		this.model = model;
		this.sourceRef = sourceRef;
		this.paths = paths;
	}

	@NotNull
	static FocusState create(@NotNull LogGraphRefresher graph, boolean partialSelection, @NotNull Set paths) {
		// Paths are kept only when partialSelection is set, otherwise the set is empty; Set.copyOf
		// detaches them from the caller's set and rejects null elements.
		return new FocusState(graph.getCurrentLog().getModel(), graph.getNetBuilder(), partialSelection ? Set.copyOf(paths) : Set.of());
	}

	@NotNull
	@Override
	public Model root() {
		return model;
	}

	@NotNull
	@Override
	public CommitNetBuilder getSourceRef() {
		return sourceRef;
	}

	@NotNull
	@Override
	public Set getPaths() {
		return paths;
	}

	@Override
	public List<NamedRevision> getStashes() {
		// Read from the model on each call, not captured at creation.
		return model.getStashes();
	}
}

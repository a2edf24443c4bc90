package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class LogViewPathListener implements PathHandler {
	private final LogView view;
	private final UiContext uiContext;

	LogViewPathListener(@NotNull LogView view, @NotNull UiContext uiContext) {
		this.view = view;
		this.uiContext = uiContext;
	}

	@Override
	public boolean matches(@NotNull Path path) {
		return WorktreeRemoveAction.canRemove(path, view.appContext.getRepositoryList(), uiContext);
	}

	@Override
	public void process(@NotNull Path path) {
		final Set<FileStatus> shown = new LinkedHashSet<>();
		for (FileStatus repository : (Set<FileStatus>) view.getRepositories()) {
			if (repository.getPath().equals(path)) {
				shown.add(repository);
			}
		}
		if (!shown.isEmpty()) {
			view.removeRepositories(shown);
		}

		final RepositoryRegistry registry = view.appContext.getRepositoryList();
		final FileStatus status = registry.findByPath(path);
		if (status != null) {
			registry.update(Collections.singleton(status), Collections.emptySet());
		}
	}
}

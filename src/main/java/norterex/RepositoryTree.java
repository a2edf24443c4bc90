package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting providers of the main window's repositories and the CI operations found for them: GitHub Actions first,
 * then GitLab pipelines.
 */
final class RepositoryTree {
	@NotNull
	private final ProviderRegistry model;
	@NotNull
	private final OperationsFactory view;

	RepositoryTree(@NotNull AppContext context, @NotNull UiContext uiContext) {
		model = ProviderRegistry.create(context, uiContext);
		final OperationCache cache = new OperationCache();
		view = (repository, enabled) -> {
			final BranchPlanFactory operations = GitHubActionsOperations.create(repository, cache, context, uiContext, !enabled);
			return operations != null ? operations : ActionsOperationsProvider.create(repository, context, uiContext, !enabled);
		};
	}

	@NotNull
	ProviderRegistry getModel() {
		return model;
	}

	@NotNull
	OperationsFactory getView() {
		return view;
	}
}

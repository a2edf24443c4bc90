/*
 * Keeps a map from view ids to runnables that open those views, and listens to the navigation
 * model so that navigating to an id runs its runnable on the UI thread.
 */
package com.miratra.norterex;

import java.util.Map;

import norterex.ActionManager;
import norterex.GraphWiring;
import norterex.NavigationModel;
import norterex.RepoServices;
import norterex.RepositoryRegistry;
import norterex.UiThread;
import norterex.WindowManager;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the views that the user can navigate to and opens them when navigated to.
 */
final class ViewFactory {
	private ViewFactory() {
	}

	static void install(@NotNull Map<String, Runnable> views, @NotNull RepositoryRegistry repositoryRegistry, @NotNull NavigationModel navigationModel,
	                    @NotNull WindowManager windowManager, @NotNull ActionManager actions, @NotNull RepoServices repoServices) {
		// The log view is registered here and opens a repository window through the window
		// manager.
		views.put(GraphWiring.LOG_VIEW, () -> windowManager.openRepository(null, true));
		navigationModel.addListener(viewId -> {
			// The map is read each time a navigation happens, so views put into it after install
			// are still found.
			final Runnable view = views.get(viewId);
			// Ids that have no registered view are ignored.
			if (view != null) {
				UiThread.execute(view);
			}
		});
	}
}

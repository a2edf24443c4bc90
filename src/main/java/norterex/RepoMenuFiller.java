/*
 * Fills a popup menu with three filter toggles for a repository reference: own, top and starred.
 * Each toggle is enabled when it is unchecked or when at least one other filter is checked, so the
 * last checked filter cannot be switched off.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepoMenuFiller implements PopupMenuProvider {
	final RepoMenuSource menuSource;

	RepoMenuFiller(RepoMenuSource repoMenuSource) {
		this.menuSource = repoMenuSource;
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder menuBuilder) {
		boolean userName = menuSource.repo.isOwn();
		boolean isTop = menuSource.repo.isTop();
		boolean starred = menuSource.repo.isStarred();

		RepositoryRef ownRef = menuSource.repo;
		// Example: own checked with top and starred unchecked gives enabled = !true || false ||
		// false = false, so Own stays locked on while the other two are enabled.
		addMenuItem("Own Repositories", userName, !userName || isTop || starred, () -> ownRef.setOwn(!userName), menuSource.refresher, menuBuilder);

		RepositoryRef topRef = menuSource.repo;
		addMenuItem("Top Repositories", isTop, !isTop || userName || starred, () -> topRef.setTop(!isTop), menuSource.refresher, menuBuilder);

		RepositoryRef starredRef = menuSource.repo;
		addMenuItem("Starred Repositories", starred, !starred || userName || isTop, () -> starredRef.setStarred(!starred), menuSource.refresher, menuBuilder);
	}

	private static void addMenuItem(
			@NotNull String name,
			boolean toggled,
			boolean enabled,
			@NotNull Runnable runnable,
			@NotNull Refreshable refreshable,
			@NotNull MenuBuilder menuBuilder
	) {
		menuBuilder.add(new RepoFilterMenuItem(name, toggled, enabled, runnable, refreshable));
	}
}

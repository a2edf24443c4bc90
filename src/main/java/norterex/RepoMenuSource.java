/*
 * Pairs a repository reference with its refresher and builds a new menu filler on each request, so
 * the menu reflects the current filter flags.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepoMenuSource implements MenuSource {
	final RepositoryRef repo;
	final Refreshable refresher;

	RepoMenuSource(
			AbstractRepoProvider provider,
			RepositoryRef repositoryRef,
			Refreshable refreshable
	) {
		this.repo = repositoryRef;
		this.refresher = refreshable;
	}

	@NotNull
	@Override
	public PopupMenuProvider createMenu() {
		return new RepoMenuFiller(this);
	}
}

package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The links into a GitLab site: its web address with the project, branches by their short names, files below the ref. */
class HostingLinksTest {
	@Test
	void linksUseTheSiteAddressAndShortBranchNames() {
		final Location site = Location.parse("https://git.example.com/gitlab");
		final LeftNode local = new LeftNode(1, site, new RepoTree(new GitLabRepoId("alice", "proj"), new LinkedHashMap<>()), Map.of());
		// The site's /gitlab path stays in every link.
		final RefMapping mapping = new DiffPair(local, null).createResult(site, null).getMapping();
		// The remote branch origin/main links by its short name. A local branch name keeps its
		// slash.
		assertEquals("https://git.example.com/gitlab/alice/proj/tree/main", mapping.mapRight(Branch.remote("origin", "main")).toString());
		assertEquals("https://git.example.com/gitlab/alice/proj/blob/feature/x/src/b.txt",
				mapping.mapWith(Branch.local("feature/x"), ContextRef.of("src/b.txt")).toString());
	}

	@Test
	void historyEntryNamesItsProviderOnceTheMenuUpdatesIt() {
		final OpenInHostingHistoryAction action = new OpenInHostingHistoryAction(new ActionHost(null, null, null, null), ProviderRegistry.DEFAULT);
		// as the History menu does before it reads the label
		action.updateEnabled();
		assertEquals("Open in " + Provider.NONE.getName(), action.getLabel());
	}
}

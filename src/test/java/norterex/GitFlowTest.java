/*
 * Checks how git-flow settings in a repository's config are read and written, on a
 * PooledRepository opened by RepoReader. BranchPrefixes reads the gitflow keys that git config
 * writes. GitFlowOperations stores and reads a feature branch's base and keep flag. refresh is
 * called after each write before the values are read back, and each pooled repository is closed in
 * finally.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitFlowTest {
	@TempDir
	Path dir;

	@Test
	void readsTheSetUpThatGitFlowInitWrites() throws Exception {
		final TestRepository git = TestRepository.create(dir);
		git.write("a.txt", "a").commit("first");
		final PooledRepository repo = new RepoReader(TestRepository.GIT).open(git.getRoot(), ObjectSetChecker.NONE);
		try {
			// The new repository has no gitflow keys, so create returns null.
			assertNull(BranchPrefixes.create(repo), "not initialized");
			// what `git flow init -d` writes
			git.git("branch", "develop");
			git.git("config", "gitflow.branch.master", "main");
			git.git("config", "gitflow.branch.develop", "develop");
			git.git("config", "gitflow.prefix.feature", "feat/");
			git.git("config", "gitflow.prefix.versiontag", "v");
			// reload rereads the config after the git config commands above have changed it.
			final BranchPrefixes prefixes = BranchPrefixes.reload(repo);
			assertNotNull(prefixes);
			assertEquals("main", prefixes.getMasterBranchName());
			assertEquals(Branch.local("develop"), prefixes.getDevelopBranch());
			assertEquals("feat/", prefixes.getFeaturePrefix());
			// No release prefix was configured, so the default release/ comes back.
			assertEquals("release/", prefixes.getReleasePrefix());
			assertEquals("v", prefixes.getVersionTagPrefix());
			// feat/login carries the configured feature prefix, while topic carries none of the
			// prefixes set up here.
			assertTrue(prefixes.matches(Branch.local("feat/login")));
			assertFalse(prefixes.matches(Branch.local("topic")));
		} finally {
			repo.close();
		}
	}

	@Test
	void keepsTheBaseAndKeepFlagOfAFeatureInTheRepositoryConfig() throws Exception {
		final TestRepository git = TestRepository.create(dir);
		final String develop = git.write("a.txt", "a").commit("first");
		git.git("branch", "develop");
		git.git("branch", "feature/login");
		final PooledRepository repo = new RepoReader(TestRepository.GIT).open(git.getRoot(), ObjectSetChecker.NONE);
		try {
			final Branch feature = Branch.local("feature/login");
			// develop was branched at the first commit, so the saved base points at that commit.
			GitFlowOperations.saveBase(feature, Branch.local("develop"), true, repo);
			GitFlowOperations.saveKeep(feature, true, repo);
			// Refreshing after the saves lets readKeep and getConfig see the new values.
			repo.refresh();
			assertTrue(GitFlowOperations.readKeep(feature, repo));
			final BaseInfo<?, ?> base = GitFlowOperations.parseBaseInfo(feature, repo.getConfig(), repo.getIdFactory());
			assertNotNull(base);
			assertEquals(Branch.local("develop"), base.getFirst());
			// The base pairs the branch with a commit, which must be the first commit, where
			// develop points.
			assertEquals(develop, ((ObjectId) base.getSecond()).name());

			// Clearing the flag must also be visible after another refresh.
			GitFlowOperations.saveKeep(feature, false, repo);
			repo.refresh();
			assertFalse(GitFlowOperations.readKeep(feature, repo));
		} finally {
			repo.close();
		}
	}
}

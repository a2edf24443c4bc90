/*
 * Makes main one commit ahead of a hand-written origin/main tracking ref, then runs
 * DiscardRevisionHandler on a model read from the repository and checks that main is back at the
 * upstream commit. The host is a dynamic proxy whose methods all return null, and Sinks.jobs runs
 * the handler's jobs at once. The upstream is configured only through git config and update-ref,
 * so no fetch or network is involved.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resetting the branch selected in the Working Tree window's Branches tab to its upstream, as its Discard Outgoing Commits command runs it.
 */
class ResetToUpstreamTest {
	@TempDir
	Path dir;

	@Test
	void branchAheadOfItsUpstreamIsResetToIt() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String upstream = repo.write("a.txt", "a\n").commit("first");
		repo.write("a.txt", "b\n").commit("second");
		// Writes the remote-tracking ref directly, and the remote's url points at the repository's
		// own directory.
		repo.git("update-ref", "refs/remotes/origin/main", upstream);
		repo.git("config", "remote.origin.url", dir.toString());
		repo.git("config", "remote.origin.fetch", "+refs/heads/*:refs/remotes/origin/*");
		repo.git("config", "branch.main.remote", "origin");
		repo.git("config", "branch.main.merge", "refs/heads/main");
		repo.git("config", "gitflow.branch.master", "main");
		repo.git("config", "gitflow.branch.develop", "develop");
		final Model model = repo.readModel();
		// Any call on this host returns null and does nothing; a host method with a primitive
		// return type would throw NullPointerException on unboxing.
		final RepositoryActionHost host = (RepositoryActionHost) Proxy.newProxyInstance(RepositoryActionHost.class.getClassLoader(), new Class<?>[]{RepositoryActionHost.class}, (proxy, method, args) -> null);
		final DiscardRevisionHandler discard = new DiscardRevisionHandler(host, null, new BranchResetService(Sinks.jobs(TestRepository.environment())), true);
		final FrameActionEvent event = FrameActionEvent.forBranch(model, 1, null, null, null);

		assertTrue(discard.isEnabled(event));
		discard.perform(event);
		assertEquals(upstream + "\n", repo.git("rev-parse", "main"));
		// main stays checked out, and the clean status shows that the working tree was moved to
		// the upstream's content as well, not just the ref.
		assertEquals("main\n", repo.git("branch", "--show-current"));
		assertEquals("", repo.git("status", "--porcelain"));
	}
}

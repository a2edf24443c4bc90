/*
 * Builds a history of three commits and starts the step-by-step rebase at the second one through a
 * proxy environment. Plain git commands then play the user's part: amend, continue, amend,
 * continue. The assertions check where each stop lands and what the rewritten branch looks like.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Modify Commits Step by Step of the graph menu after its confirmation: the rebase stops at the selected commit and at each one up to HEAD to amend them.
 */
class ModifyCommitsTest {
	@TempDir
	Path dir;

	@Test
	void commitsFromTheSelectedOneOnAreAmendedStepByStep() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String first = repo.write("a.txt", "1\n").commit("first");
		final String second = repo.write("b.txt", "2\n").commit("second");
		repo.write("c.txt", "3\n").commit("third");
		final Model model = repo.readModel();
		final RefreshSink jobs = Sinks.jobs(TestRepository.environment());
		// The proxy runs each default method of ActionEnvironment as written and answers
		// getRefreshSink with the jobs sink; any other abstract method returns null.
		final ActionEnvironment environment = (ActionEnvironment) Proxy.newProxyInstance(ActionEnvironment.class.getClassLoader(),
				new Class<?>[]{ActionEnvironment.class}, (proxy, method, args) -> method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args)
						: method.getName().equals("getRefreshSink") ? jobs : null);

		RebaseRunner.start(ObjectIdFactory.SHA1.fromString(second), model, environment, null);
		// HEAD sits on the selected commit's own id, so the first stop is at that commit and not
		// after it.
		assertEquals(second + "\n", repo.git("rev-parse", "HEAD"));
		repo.write("b.txt", "2 amended\n").git("commit", "-q", "-a", "--amend", "-m", "second amended");
		repo.git("rebase", "--continue");
		assertEquals("third\n", repo.git("log", "-1", "--format=%s"));
		repo.write("c.txt", "3 amended\n").git("commit", "-q", "-a", "--amend", "-m", "third amended");
		repo.git("rebase", "--continue");

		assertEquals("main\n", repo.git("branch", "--show-current"));
		assertEquals("third amended\nsecond amended\nfirst\n", repo.git("log", "--format=%s", "main"));
		// main~2 still carries the first commit's id, so the commit below the selected one keeps
		// its id through the rebase.
		assertEquals(first + "\n", repo.git("rev-parse", "main~2"));
		assertEquals("2 amended\n", repo.git("show", "main~1:b.txt"));
	}
}

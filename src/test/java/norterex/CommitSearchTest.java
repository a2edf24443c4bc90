/*
 * Checks commit lookup by id prefix on Repository2 and ref filtering in BranchListing, against
 * small temporary repositories. collectCommitsWithPrefix adds to the caller's set every commit
 * whose id starts with the prefix. findCommit resolves a prefix to one commit or throws a
 * GitException. collectRefs sorts refs into lists of tags, local branches and remote branches,
 * keeping only those the predicate accepts.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the log's find box looks up: commits by a prefix of their id and refs by a part of their name.
 */
class CommitSearchTest {
	@TempDir
	Path dir;

	@Test
	void commitIsFoundByEvenAndOddPrefixOfItsId() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "one\n").commit("first");
		final String second = repo.write("a.txt", "two\n").commit("second");
		try (GitRepository git = repo.open()) {
			final Repository2 repository = git.openHandle().getRepository();
			// In hex, an 8-character prefix covers four whole bytes and a 7-character one ends
			// half-way through a byte, so both cases are tested.
			for (String prefix : List.of(second.substring(0, 8), second.substring(0, 7))) {
				final Set<ObjectId> ids = new HashSet<>();
				repository.collectCommitsWithPrefix(prefix, ids);
				// The prefix is passed as the failure message, so a failure shows which length
				// went wrong.
				assertEquals(Set.of(second), ids.stream().map(ObjectId::name).collect(java.util.stream.Collectors.toSet()), prefix);
			}
			assertEquals(second, Repository2.findCommit(second.substring(0, 10), repository).name());
		}
	}

	@Test
	void prefixWithoutMatchFindsNothing() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String first = repo.write("a.txt", "one\n").commit("first");
		// The first hex digit is chosen to differ from the commit's, so the prefix cannot match
		// it; for an id starting with "a" this gives "0abcdef".
		final String missing = (first.charAt(0) == '0' ? "1" : "0") + "abcdef";
		try (GitRepository git = repo.open()) {
			final Repository2 repository = git.openHandle().getRepository();
			final Set<ObjectId> ids = new HashSet<>();
			repository.collectCommitsWithPrefix(missing, ids);
			assertEquals(Set.of(), ids);
			assertThrows(GitException.class, () -> Repository2.findCommit(missing, repository));
		}
	}

	@Test
	void refsAreFilteredByPartOfTheirName() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String first = repo.write("a.txt", "one\n").commit("first");
		repo.git("branch", "feature/login");
		repo.git("branch", "bugfix");
		repo.git("tag", "v1-login");
		repo.git("update-ref", "refs/remotes/origin/login-old", first);
		try (GitRepository git = repo.open()) {
			final List<RefPair> tags = new ArrayList<>();
			final List<RefPair> local = new ArrayList<>();
			final List<RefPair> remote = new ArrayList<>();
			// Keeps names that contain "login" in any case, so main, bugfix and the branches
			// without it are left out.
			final Predicate<Branch> filter = branch -> branch.name().toLowerCase().contains("login");
			// Each list must end up with exactly the one matching ref of its kind: a tag, a local
			// branch and a remote-tracking ref.
			BranchListing.collectRefs(NoteRefs.of(git.openHandle().getRepository(), false), tags, local, remote, filter);
			assertEquals(List.of("refs/tags/v1-login"), tags.stream().map(r -> r.getHead().name()).toList());
			assertEquals(List.of("refs/heads/feature/login"), local.stream().map(r -> r.getHead().name()).toList());
			assertEquals(List.of("refs/remotes/origin/login-old"), remote.stream().map(r -> r.getHead().name()).toList());
		}
	}
}

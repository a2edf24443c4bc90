package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LfsTest {
	private static final String OID = "4d7a214614ab2935c943f9e0ff69d22eadbb8f32b1258daaa5e2ca24d17e2393";

	@TempDir
	Path dir;

	@Test
	void tellsLfsPointersFromOtherBlobs() throws Exception {
		final TestRepository git = TestRepository.create(dir);
		git.write("pointer", "version https://git-lfs.github.com/spec/v1\noid sha256:" + OID + "\nsize 12345\n");
		git.write("plain", "just some text\nsize 3\n");
		git.write("bad", "version https://git-lfs.github.com/spec/v1\noid sha256:" + OID.replace('4', 'z') + "\nsize 12345\n");
		final PooledRepository repo = new RepoReader(TestRepository.GIT).open(git.getRoot(), ObjectSetChecker.NONE);
		try {
			assertTrue(StatusScanner.isLfsPointer(blob(git, repo, "pointer"), repo.getRepository()));
			assertFalse(StatusScanner.isLfsPointer(blob(git, repo, "plain"), repo.getRepository()));
			assertFalse(StatusScanner.isLfsPointer(blob(git, repo, "bad"), repo.getRepository()), "an oid that is no sha256");
		} finally {
			repo.close();
		}
	}

	@Test
	void readsWhichFilesLfsStoresAndLocksFromTheAttributes() throws Exception {
		final TestRepository git = TestRepository.create(dir);
		git.write(".gitattributes", "# LFS\n*.bin filter=lfs diff=lfs merge=lfs -text\n*.psd filter=lfs lockable\n/docs/*.pdf filter=lfs\nkeep.bin -filter\n");
		final PooledRepository repo = new RepoReader(TestRepository.GIT).open(git.getRoot(), ObjectSetChecker.NONE);
		try {
			final LfsStateProvider provider = LfsStateProvider.create(git.getRoot(), false, true, repo.getConfig(), repo.getOptions());
			assertTrue(provider.isEnabled());
			assertEquals(LfsExpectation.handled, provider.getExpectation(FilePath.of("data/a.bin")));
			assertEquals(LfsExpectation.lockable, provider.getExpectation(FilePath.of("art/a.psd")));
			assertEquals(LfsExpectation.handled, provider.getExpectation(FilePath.of("docs/a.pdf")));
			assertNull(provider.getExpectation(FilePath.of("other/docs/a.pdf")));
			assertNull(provider.getExpectation(FilePath.of("keep.bin")));
			assertNull(provider.getExpectation(FilePath.of("a.txt")));
		} finally {
			repo.close();
		}
	}

	@Test
	void lockFailsWithGitLfsErrorWithoutAnLfsServer() throws Exception {
		final TestRepository git = TestRepository.create(dir);
		git.write("a.psd", "x").commit("first");
		try (GitRepository repository = git.open()) {
			final GitException e = assertThrows(GitException.class, () -> repository.createRebaseOperations().lock(FilePath.of("a.psd"), Credentials.none(), OutputMode.NONE));
			assertTrue(e.getMessage().contains("a.psd"), e.getMessage());
		}
	}

	private static ObjectId blob(TestRepository git, PooledRepository repo, String path) throws Exception {
		return repo.getIdFactory().fromString(git.git("hash-object", "-w", path).trim());
	}
}

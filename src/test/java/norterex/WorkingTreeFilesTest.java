/*
 * Tests what OpenRepositoryTab.refreshLocal reads into a FileStatus: the rows of the Files view,
 * the number of commits to push, and that the index file is left alone. refresh() builds a
 * FileStatus named repo1 and refreshes it through the environment that runs git in the calling
 * thread.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the working tree window reads of a repository by its refresh: the files of its Files tab and the commits that
 * closing the window asks about.
 */
class WorkingTreeFilesTest {

	@TempDir
	Path dir;

	@Test
	void filesViewListsTheWorkingTreeFilesWithTheirState() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("file1.txt", "1\n").write("file2.txt", "2\n").write("file3.txt", "3\n").write("sub/file4.txt", "4\n").commit("first");
		repo.write("file2.txt", "changed\n");
		final FileStatus repository = refresh(repo.getRoot());

		// Each row is name|path|state. The state is empty for an unchanged file, and a nested
		// file's name is shown without its folder, as in file4.txt and sub/file4.txt.
		assertEquals(List.of("file1.txt|file1.txt|", "file2.txt|file2.txt|Modified", "file3.txt|file3.txt|", "file4.txt|sub/file4.txt|"),
				FilesView.getRows(Set.of(repository)).stream().map(row -> String.join("|", row)).toList());
	}

	@Test
	void onlyCommitsTheUpstreamLacksAreToPush() throws Exception {
		final TestRepository origin = TestRepository.create(Files.createDirectory(dir.resolve("origin")));
		origin.write("file1.txt", "1\n").commit("first");
		final TestRepository repo = TestRepository.create(Files.createDirectory(dir.resolve("repo1")));
		// Pulling origin's main gives the same history. The remote, fetch and upstream then make
		// origin/main exist and be tracked by main.
		repo.git("pull", "-q", origin.getRoot().toString(), "main");
		repo.git("remote", "add", "origin", origin.getRoot().toString());
		repo.git("fetch", "-q", "origin");
		repo.git("branch", "-q", "--set-upstream-to=origin/main");
		repo.write("file1.txt", "changed\n");

		// An uncommitted edit counts 0, because only commits the upstream lacks are counted; after
		// one commit the count is 1.
		assertEquals(0, TabState.of(refresh(repo.getRoot())).getStatus().getChangeCount());
		repo.commit("second");
		assertEquals(1, TabState.of(refresh(repo.getRoot())).getStatus().getChangeCount());
	}

	@Test
	void refreshLeavesTheIndexToTheUsersGit() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("file1.txt", "1\n").commit("first");
		// the file's time no longer matches the index, so a status that may write would refresh the index
		Files.setLastModifiedTime(repo.getRoot().resolve("file1.txt"), FileTime.fromMillis(System.currentTimeMillis() - 3_600_000));
		// git replaces the index by writing a new file and renaming it over the old one, so an
		// unchanged inode shows the index was not rewritten; the unix:ino attribute needs a Unix
		// file system.
		final Object before = Files.readAttributes(repo.getRoot().resolve(".git/index"), "unix:ino").get("ino");

		refresh(repo.getRoot());
		assertEquals(before, Files.readAttributes(repo.getRoot().resolve(".git/index"), "unix:ino").get("ino"));
	}

	private static FileStatus refresh(Path root) throws GitException {
		final FileStatus repository = new FileStatus("repo1", root, false);
		new OpenRepositoryTab(repository).refreshLocal(TestRepository.environment(), ProgressReporter.NONE);
		return repository;
	}
}

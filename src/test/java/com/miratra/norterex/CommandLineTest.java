/*
 * Runs NorteRexMain.main in this JVM with command-line arguments and checks the text it prints to
 * System.out, which run captures. Each test points norterex.settings.dir at a fresh temporary
 * directory, and tests that need Git call configureGit first, so main finds a saved Git
 * executable. Repositories are built with TestRepository in a second temporary directory. The
 * assertions match column-aligned lines such as "  M     a.txt", so they depend on the exact
 * spacing of the output. run and license are also used by DefaultThemeFileTest.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.BuildInfo2;
import norterex.LicenseInfo;
import norterex.SessionContext;
import norterex.TestRepository;

/**
 * The command-line modes --help, --status (also of submodules) and --list-index of a repository, given as directory
 * or by --cwd; without a configured Git executable they print nothing. A file of a filter driver with a long-running
 * process (Git LFS) is cleaned by it before it is compared, and the process ends with the scan.
 */
class CommandLineTest {

	@TempDir
	Path settingsDir;

	@TempDir
	Path repoDir;

	@BeforeEach
	void setUp() {
		// Set before any session is saved or main runs, so both use the temporary settings
		// directory instead of the user's own. It is cleared after each test so later tests in the
		// same JVM do not inherit it.
		System.setProperty("norterex.settings.dir", settingsDir.toString());
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("norterex.settings.dir");
	}

	@Test
	void helpListsTheOptions() {
		// --help needs no configured Git, and the test checks only that the option names appear.
		final String out = run("--help");
		assertTrue(out.contains("--status"), out);
		assertTrue(out.contains("--list-index"), out);
	}

	@Test
	void statusPrintsChangedAndUntrackedFiles() throws Exception {
		configureGit();
		final TestRepository repository = TestRepository.create(repoDir);
		repository.write("a.txt", "a\n").commit("initial");
		// After the commit, a.txt differs from the index and b.txt is not tracked, which yields
		// the M and ? codes checked below.
		repository.write("a.txt", "changed\n").write("b.txt", "b\n");

		final String out = run("--status", repository.getRoot().toString());
		assertTrue(out.contains("Scanning " + repository.getRoot()), out);
		// Two spaces, the status code and five spaces precede the path, so a change to the column
		// layout fails these substring checks.
		assertTrue(out.contains("  ?     b.txt"), out);
		assertTrue(out.contains("  M     a.txt"), out);
	}

	@Test
	void statusCleansLfsFilesThroughTheirFilterProcess() throws Exception {
		configureGit();
		final TestRepository repository = TestRepository.create(repoDir);
		try {
			// Without git-lfs this command fails with an IOException, and assumeTrue(false) then
			// skips the test instead of failing it.
			repository.git("lfs", "install", "--local");
		} catch (IOException e) {
			assumeTrue(false, "git-lfs is not installed");
		}
		repository.git("lfs", "track", "*.bin");
		repository.write("a.bin", "binary\n").commit("initial");
		final Path file = repository.getRoot().resolve("a.bin");
		// Moving the modification time ten seconds ahead makes the file look touched while its
		// content is unchanged. Status has to clean it through the LFS filter and compare it with
		// the index, so a.bin must not be listed.
		Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 10_000));

		final String touched = run("--status", repository.getRoot().toString());
		assertFalse(touched.contains("a.bin"), touched);
		// No child process of this JVM may still have "filter-process" in its command line.
		// orElse("") counts a process whose command line is unavailable as not matching.
		assertTrue(ProcessHandle.current().descendants().noneMatch(p -> p.info().commandLine().orElse("").contains("filter-process")),
				"the filter process has ended");

		// A real content change must still show as modified after the cleaning path above.
		Files.writeString(file, "changed\n");
		final String changed = run("--status", repository.getRoot().toString());
		assertTrue(changed.contains("  M     a.bin"), changed);
	}

	@Test
	void listIndexPrintsTheIndexedFiles() throws Exception {
		configureGit();
		final TestRepository repository = TestRepository.create(repoDir);
		repository.write("a.txt", "a\n").write("dir/c.txt", "c\n").commit("initial");
		// b.txt is written but never committed, so it is not in the index and --list-index must
		// not print it.
		repository.write("b.txt", "b\n");

		final String out = run("--list-index", repository.getRoot().toString());
		// The two spaces on each side make the check match the path as a whole column rather than
		// part of a longer name.
		assertTrue(out.contains("  a.txt  "), out);
		assertTrue(out.contains("  dir/c.txt  "), out);
		assertFalse(out.contains("b.txt"), out);
	}

	@Test
	void statusScansSubmodulesToo() throws Exception {
		configureGit();
		// The submodule's source and the main repository are sibling directories, so the submodule
		// is added from lib's absolute path.
		final TestRepository sub = TestRepository.create(Files.createDirectory(repoDir.resolve("lib")));
		sub.write("s.txt", "s\n").commit("sub");
		final TestRepository repository = TestRepository.create(Files.createDirectory(repoDir.resolve("app")));
		repository.write("a.txt", "a\n").commit("initial");
		// protocol.file.allow=always lets "submodule add" clone from a local path, which Git's
		// default for this setting refuses for submodules.
		repository.git("-c", "protocol.file.allow=always", "submodule", "add", "-q", sub.getRoot().toString(), "lib");
		repository.commit("add submodule");
		// Only the submodule's working tree is changed, so the main repository has nothing to
		// report.
		Files.writeString(repository.getRoot().resolve("lib/s.txt"), "changed\n");

		final String out = run("--status", repository.getRoot().toString());
		// The submodule gets its own "Scanning" line, and the run ends with an overall summary.
		// a.txt is unchanged and must not appear.
		assertTrue(out.contains("Scanning " + repository.getRoot().resolve("lib")), out);
		assertTrue(out.contains("  M     s.txt"), out);
		assertTrue(out.contains("Overall scanning of "), out);
		assertFalse(out.contains("a.txt"), out);
	}

	@Test
	void statusOfTheCwdWithoutDirectory() throws Exception {
		configureGit();
		final TestRepository repository = TestRepository.create(repoDir);
		repository.write("a.txt", "a\n").commit("initial");
		repository.write("c.txt", "c\n");

		// With --cwd and no directory argument, the given working directory is the repository that
		// is scanned.
		final String out = run("--cwd", repository.getRoot().toString(), "--status");
		assertTrue(out.contains("Scanning " + repository.getRoot()), out);
		assertTrue(out.contains("  ?     c.txt"), out);
	}

	@Test
	void relativeDirectoryIsResolvedAgainstTheCwd() throws Exception {
		configureGit();
		final TestRepository repository = TestRepository.create(Files.createDirectory(repoDir.resolve("repo")));
		repository.write("a.txt", "a\n").commit("initial");

		// toRealPath resolves any symbolic links in the temporary path, and the relative argument
		// "repo" is resolved against this --cwd.
		final String out = run("--cwd", repoDir.toRealPath().toString(), "--list-index", "repo");
		assertTrue(out.contains("  a.txt  "), out);
	}

	@Test
	void statusPrintsNothingWithoutConfiguredGit() throws Exception {
		// configureGit is not called, so the settings directory holds no Git executable.
		final TestRepository repository = TestRepository.create(repoDir);
		repository.write("a.txt", "a\n");

		// Both modes must print nothing at all, not even the "Scanning" header.
		assertEquals("", run("--status", repository.getRoot().toString()));
		assertEquals("", run("--list-index", repository.getRoot().toString()));
	}

	private static void configureGit() {
		final SessionContext session = newSession();
		// The executable is saved to the settings directory, which a later run of main in the same
		// JVM reads back.
		session.getSettings().getGitSettingsValue().setExecutable(TestRepository.GIT);
		session.save();
	}

	/** The licence info of the settings directory that {@code norterex.settings.dir} names. */
	static LicenseInfo license() {
		// defaultUserDataDir follows norterex.settings.dir, so this is valid only after setUp has
		// set the property.
		return LicenseInfo.create(BuildInfo2.getInstance().getShortVersion(), LicenseInfo.defaultUserDataDir());
	}

	static SessionContext newSession() {
		// Built over license(), the session reads and writes the same temporary settings as main.
		return new SessionContext(new HashSet<>(), license(), null);
	}

	/** Runs the program's main with the arguments and returns what it printed to System.out. */
	static String run(String... args) {
		final PrintStream originalOut = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush and UTF-8 here match the UTF-8 decoding of the buffer on return.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			NorteRexMain.main(args);
		} finally {
			// Restored in finally, so an exception from main does not leave System.out redirected
			// for later tests. The exception still propagates out of run.
			System.setOut(originalOut);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}
}

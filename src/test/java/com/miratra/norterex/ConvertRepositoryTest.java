/*
 * Runs NorteRexMain.main with --convert-repository-to-single-user and --convert-target, then
 * inspects the source and target repositories with the git command line. setUp saves a session
 * with TestRepository.GIT into a temporary settings directory and swaps System.err for a buffer.
 * The tests match refusal messages against that buffer and use it as the assertion message.
 * tearDown restores System.err and clears the property. git runs one command in a given directory
 * and fails the test on a non-zero exit. globalConfig reads the global identity that every
 * converted commit must carry.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
 * --convert-repository-to-single-user SRC --convert-target DST: a copy of the repository whose commits all carry the
 * user's name and email (of the global Git configuration); refused for an existing target or the source itself.
 */
class ConvertRepositoryTest {

	@TempDir
	Path settingsDir;

	@TempDir
	Path workDir;

	private PrintStream originalErr;
	private ByteArrayOutputStream err;

	@BeforeEach
	void setUp() {
		System.setProperty("norterex.settings.dir", settingsDir.toString());
		// This builds the session the same way CommandLineTest.newSession does, so main finds the
		// Git executable.
		final SessionContext session = new SessionContext(new HashSet<>(), LicenseInfo.create(BuildInfo2.getInstance().getShortVersion(), LicenseInfo.defaultUserDataDir()), null);
		session.getSettings().getGitSettingsValue().setExecutable(TestRepository.GIT);
		session.save();
		originalErr = System.err;
		err = new ByteArrayOutputStream();
		// Messages from main go to System.err, so capturing it lets the tests check refusal texts.
		System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
	}

	@AfterEach
	void tearDown() {
		System.setErr(originalErr);
		System.clearProperty("norterex.settings.dir");
	}

	@Test
	void rewritesAllCommitsWithTheGlobalIdentity() throws Exception {
		final TestRepository source = TestRepository.create(Files.createDirectory(workDir.resolve("source")));
		final String globalName = globalConfig("user.name");
		final String globalEmail = globalConfig("user.email");
		// globalConfig returns "" for an unset key, so without a global identity the expected log
		// cannot be built and the test is skipped.
		assumeTrue(!globalName.isEmpty() && !globalEmail.isEmpty(), "no user in the global Git configuration");
		source.write("a.txt", "a\n").commit("first");
		// topic branches off main, which the later rev-parse of main relies on to exist.
		source.git("checkout", "-q", "-b", "topic");
		final String oldTopic = source.write("b.txt", "b\n").commit("second");
		final Path target = workDir.resolve("target");

		NorteRexMain.main(new String[] {"--convert-repository-to-single-user", source.getRoot().toString(), "--convert-target", target.toString()});

		// Each line gives author, committer and subject, newest first, so both commits on topic
		// must show the global identity in both roles.
		final String log = git(target, "log", "--format=%an <%ae>|%cn <%ce>|%s", "topic");
		assertEquals(globalName + " <" + globalEmail + ">|" + globalName + " <" + globalEmail + ">|second\n"
				+ globalName + " <" + globalEmail + ">|" + globalName + " <" + globalEmail + ">|first\n", log, err.toString(StandardCharsets.UTF_8));
		// A new identity gives a new commit hash, so topic's hash must differ from the source's.
		assertNotEquals(oldTopic, git(target, "rev-parse", "topic").trim());
		// The rewritten parent of topic must be the rewritten main, so the branch structure
		// survives the conversion.
		assertEquals(git(target, "rev-parse", "topic~1").trim(), git(target, "rev-parse", "main").trim());
		// The source repository keeps its original commits.
		assertEquals(oldTopic, source.git("rev-parse", "topic").trim());
	}

	@Test
	void refusesAnExistingTarget() throws Exception {
		final TestRepository source = TestRepository.create(Files.createDirectory(workDir.resolve("source")));
		source.write("a.txt", "a\n").commit("first");
		final Path target = Files.createDirectory(workDir.resolve("target"));

		NorteRexMain.main(new String[] {"--convert-repository-to-single-user", source.getRoot().toString(), "--convert-target", target.toString()});

		assertTrue(err.toString(StandardCharsets.UTF_8).contains("Target directory '" + target + "' already exists."), err.toString(StandardCharsets.UTF_8));
		// The existing target must stay empty, so the refusal happens before anything is written
		// into it.
		try (var files = Files.list(target)) {
			assertFalse(files.findAny().isPresent());
		}
	}

	@Test
	void refusesTheSourceAsTarget() throws Exception {
		// workDir itself is the repository here, and its path is passed as both source and target.
		final TestRepository source = TestRepository.create(workDir);
		final String head = source.write("a.txt", "a\n").commit("first");
		final String dir = source.getRoot().toString();

		NorteRexMain.main(new String[] {"--convert-repository-to-single-user", dir, "--convert-target", dir});

		assertTrue(err.toString(StandardCharsets.UTF_8).contains("must be different from source directory"), err.toString(StandardCharsets.UTF_8));
		// HEAD is unchanged, so the refused run did not rewrite the source in place.
		assertEquals(head, source.git("rev-parse", "HEAD").trim());
	}

	private static String globalConfig(String key) throws Exception {
		final Process process = new ProcessBuilder(TestRepository.GIT.toString(), "config", "--global", key).start();
		final String value = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		// The output is read before waitFor, and the exit code is ignored. A missing key therefore
		// gives an empty value instead of an error.
		process.waitFor();
		return value;
	}

	private static String git(Path dir, String... args) throws Exception {
		final String[] command = new String[args.length + 3];
		command[0] = TestRepository.GIT.toString();
		command[1] = "-C";
		command[2] = dir.toString();
		// The command is git, then -C with the directory, then the caller's arguments.
		System.arraycopy(args, 0, command, 3, args.length);
		// stderr is merged into the output, so Git's error text appears in the failure message of
		// the exit-code check.
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		return output;
	}
}

/*
 * Tests the --add-tool command line option against a settings directory in a temporary folder.
 * Each test points the settings system property at that folder before any session is created, and
 * the teardown puts System.err and the property back afterwards. Tool files are shell scripts made
 * executable with POSIX permissions, and results are checked by reading the tools back through a
 * fresh session.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.SessionContext;
import norterex.ToolsItem;
import norterex.ToolsRegistry;

/**
 * --add-tool: the executables given on the command line are added to the tools of the preferences, where the windows read
 * their diff and conflict solver tools from; what is no executable file is refused.
 */
class AddToolTest {

	@TempDir
	Path settingsDir;

	@TempDir
	Path toolDir;

	private PrintStream originalErr;

	@BeforeEach
	void setUp() {
		// This is set before any session is made, so sessions read and save their preferences
		// inside the temporary folder.
		System.setProperty("norterex.settings.dir", settingsDir.toString());
		originalErr = System.err;
	}

	@AfterEach
	void tearDown() {
		System.setErr(originalErr);
		System.clearProperty("norterex.settings.dir");
	}

	@Test
	void addsExecutablesToTheToolsOfThePreferences() throws Exception {
		final Path kdiff = executable("kdiff3");
		final SessionContext session = CommandLineTest.newSession();
		// A stored tool is a name, a tab and a command line; here the command line splits into the
		// program and one argument.
		session.getServices().getPreferences().setString("tools", "meld\t/usr/bin/meld --diff");
		// Saving lets the command-line run find the existing tool and append the new one after it.
		session.save();

		final String out = CommandLineTest.run("--add-tool", kdiff.toString());

		assertTrue(out.contains("Added tool " + kdiff), out);
		final List<ToolsItem> tools = readTools();
		assertEquals(2, tools.size());
		assertEquals("meld", tools.get(0).getName());
		assertEquals(List.of("/usr/bin/meld", "--diff"), tools.get(0).getCommandLine());
		assertEquals("kdiff3", tools.get(1).getName());
		// The added tool is named after its file, and its command line is the path as a single
		// element.
		assertEquals(List.of(kdiff.toString()), tools.get(1).getCommandLine());
	}

	@Test
	void refusesWhatIsNoExecutableFile() throws Exception {
		final Path text = Files.writeString(toolDir.resolve("notes.txt"), "no tool");
		final ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));

		// One argument is a text file without execute permission and the other is a path that does
		// not exist; both must be refused.
		CommandLineTest.run("--add-tool", text.toString(), toolDir.resolve("missing").toString());

		final String errors = err.toString(StandardCharsets.UTF_8);
		assertTrue(errors.contains("'" + text + "' is no executable file"), errors);
		assertTrue(errors.contains("missing' is no executable file"), errors);
		assertTrue(readTools().isEmpty());
	}

	@Test
	void keepsSpacesInTheToolPath() throws Exception {
		Files.createDirectory(toolDir.resolve("my tools"));
		final Path tool = executable("my tools/diff tool");

		CommandLineTest.run("--add-tool", tool.toString());

		// The path with spaces stays one element rather than being split into words.
		assertEquals(List.of(tool.toString()), readTools().get(0).getCommandLine());
	}

	@Test
	void toolSentToTheRunningInstanceReachesTheWindowsToolsListeners() throws Exception {
		final Path tool = executable("meld");
		final SessionContext session = CommandLineTest.newSession();
		final List<Set<?>> changes = new ArrayList<>();
		session.getSettings().addListener("settings.preferences.tools", changes::add);

		final ArgumentQueue tools = new ArgumentQueue();
		tools.setArguments(List.of(tool.toString()));
		tools.run(session);

		// The listener must be called exactly once, with the key of the tools preference as the
		// changed set.
		assertEquals(List.of(Set.of("settings.preferences.tools")), changes);
	}

	private static List<ToolsItem> readTools() {
		return new ToolsRegistry(CommandLineTest.newSession().getServices().getPreferences()).getTools();
	}

	private Path executable(String name) throws Exception {
		final Path file = Files.writeString(toolDir.resolve(name), "#!/bin/sh\n");
		// setPosixFilePermissions throws UnsupportedOperationException where the file system lacks
		// POSIX attributes.
		Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rwxr-xr-x"));
		return file;
	}
}

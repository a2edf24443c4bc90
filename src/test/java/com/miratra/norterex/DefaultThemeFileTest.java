/*
 * Runs --write-default-theme-file through CommandLineTest.run with settings in a temporary
 * directory and checks the files it writes into the license's settings directory. The first test
 * compares each written file byte for byte with the bundled resource and checks that its path is
 * reported. Both tests then use assertThemeColors, which loads the file as Properties, requires
 * the keys the views read and demands a six-digit hex color for every value.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * --write-default-theme-file: the bundled light and dark themes become the user's own theme files, which the theme
 * loader reads as colors (#rrggbb) by the keys the views ask for.
 */
class DefaultThemeFileTest {

	@TempDir
	Path settingsDir;

	@BeforeEach
	void setUp() {
		System.setProperty("norterex.settings.dir", settingsDir.toString());
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("norterex.settings.dir");
	}

	@Test
	void writesTheBundledThemesAsOwnThemeFiles() throws Exception {
		final String out = CommandLineTest.run("--write-default-theme-file");

		// license() follows the property set in setUp, so this is the temporary settings directory
		// that main wrote into.
		final Path dir = CommandLineTest.license().getSettingsDir();
		// Each pair is the bundled resource name and the own theme file written from it.
		for (String[] theme : new String[][] {{"norterex-light-theme.properties", "own-light.theme"}, {"norterex-dark-theme.properties", "own-dark.theme"}}) {
			final Path file = dir.resolve(theme[1]);
			assertTrue(out.contains("Wrote " + file), out);
			try (InputStream in = getClass().getResourceAsStream("/norterex/" + theme[0])) {
				assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file));
			}
			assertThemeColors(file);
		}
	}

	@Test
	void replacesAnExistingOwnThemeFile() throws Exception {
		final Path dir = CommandLineTest.license().getSettingsDir();
		Files.createDirectories(dir);
		// A pre-existing own-dark.theme with a single key must be replaced, not kept.
		// assertThemeColors then finds the full key set and a background other than #123456.
		Files.writeString(dir.resolve("own-dark.theme"), "table.background=#123456\n");

		CommandLineTest.run("--write-default-theme-file");

		assertThemeColors(dir.resolve("own-dark.theme"));
	}

	private static void assertThemeColors(Path file) throws Exception {
		final Properties colors = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			colors.load(in);
		}
		// keys the views read, among them the 16 colors of the graph's connectors
		for (String key : new String[] {"table.background", "table.foreground", "table.selection", "graph.connector.head", "graph.connector.16", "tracking.error.fore", "pr.approved.back", "ci.failure.fore"}) {
			assertTrue(colors.containsKey(key), file + " lacks " + key);
		}
		for (String key : colors.stringPropertyNames()) {
			// Values are trimmed before matching. For example "#1A2b3C" passes, while "#fff" or a
			// named color fails.
			assertTrue(colors.getProperty(key).trim().matches("#[0-9a-fA-F]{6}"), key + "=" + colors.getProperty(key));
		}
		assertTrue(!colors.getProperty("table.background").equals("#123456"));
	}
}

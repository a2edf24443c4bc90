/*
 * Loads the same .gitconfig twice, as the primary and the fallback store of a SettingsWriter.
 * Writing values the file already has, or clearing a key it lacks, must leave the two stores
 * equal, while any real change makes them differ.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsWriterTest {
	@TempDir
	Path dir;

	@Test
	void valuesAsTheUserConfigShowsThemLeaveItUnchanged() throws Exception {
		final Path file = dir.resolve(".gitconfig");
		Files.writeString(file, "[user]\n\tname = Someone\n");
		// Config locations are built from the temp directory, with null for the second argument.
		final GitConfigLocations context = GitConfigLocations.create(dir.toString(), null);
		final SettingsWriter writer = new SettingsWriter(StoredConfig.load(file, context), StoredConfig.load(file, context));
		writer.setString(ConfigKey.USER_NAME, "Someone");
		// The file has no signing key, so clearing it changes nothing.
		writer.setString(ConfigKey.SIGNING_KEY, null);
		assertTrue(writer.primaryStore.isSameAs(writer.fallbackStore));

		// The file has no AUTO_PRUNE entry, so setting it is a real change.
		writer.setBoolean(ConfigKey.AUTO_PRUNE, true);
		assertFalse(writer.primaryStore.isSameAs(writer.fallbackStore));
	}
}

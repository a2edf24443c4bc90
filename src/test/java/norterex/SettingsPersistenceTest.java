/*
 * Writes settings, preferences, recent clone data, toolbar layouts and repository groups through
 * one SessionContext or RepositoryRegistry, then reads them back through a new one over the same
 * directory. Each test gets its own temp directory through the norterex.settings.dir system
 * property, which is set before the test and cleared after it, so sessions share a directory
 * within a test but never across tests. The placed helper turns a toolbar layout into the list of
 * labels and separators the tool bar would receive.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsPersistenceTest {
	@TempDir
	Path dir;

	@BeforeEach
	void setUp() {
		// Set before any session is built in the test, and cleared in tearDown so it cannot leak
		// into other test classes.
		System.setProperty("norterex.settings.dir", dir.toString());
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("norterex.settings.dir");
	}

	@Test
	void savedSettingsAreReadBackByTheNextSession() throws Exception {
		final LicenseInfo licenseInfo = LicenseInfo.create("1", LicenseInfo.defaultUserDataDir());
		final SessionContext first = new SessionContext(new HashSet<>(), licenseInfo, null);
		// A new directory starts with an empty changes filter.
		assertEquals("", first.getSettings().getChangesFilter().get());
		first.getSettings().getChangesFilter().set("*.java");
		first.getSettings().getChangesViewOptions().set(true);
		first.save();
		assertTrue(Files.list(licenseInfo.getSettingsDir()).findAny().isPresent(), "settings written below the settings directory");

		// A new SessionContext with a new LicenseInfo shares only the directory with the first, so
		// these values can only come from what save wrote.
		final SessionContext second = new SessionContext(new HashSet<>(), LicenseInfo.create("1", LicenseInfo.defaultUserDataDir()), null);
		assertEquals("*.java", second.getSettings().getChangesFilter().get());
		assertTrue(second.getSettings().getChangesViewOptions().get());
	}

	@Test
	void sshClientChosenInThePreferencesIsKeptForTheNextSession() throws Exception {
		final LicenseInfo licenseInfo = LicenseInfo.create("1", LicenseInfo.defaultUserDataDir());
		final SessionContext first = new SessionContext(new HashSet<>(), licenseInfo, null);
		assertTrue(first.getSettings().getSshSettingsValue().isEnabled(), "a new settings directory starts on the own client");
		first.getSettings().getSshSettingsValue().setEnabled(false);
		first.save();
		// Checks the YAML key in the written file, not just the value held in memory.
		assertTrue(Files.readString(licenseInfo.getSettingsDir().resolve("preferences.yml")).contains("useOwnSshClient: false"));

		final SessionContext second = new SessionContext(new HashSet<>(), LicenseInfo.create("1", LicenseInfo.defaultUserDataDir()), null);
		assertFalse(second.getSettings().getSshSettingsValue().isEnabled());
	}

	@Test
	void sshClientOfANewSettingsDirectoryIsKeptForTheNextSession() throws Exception {
		// Like the test before, but with the running build's short version and the value left
		// unchanged, so it checks that the default itself is written and read back as enabled.
		final SessionContext first = new SessionContext(new HashSet<>(), LicenseInfo.create(BuildInfo2.getInstance().getShortVersion(), LicenseInfo.defaultUserDataDir()), null);
		assertTrue(first.getSettings().getSshSettingsValue().isEnabled());
		first.save();

		final SessionContext second = new SessionContext(new HashSet<>(), LicenseInfo.create(BuildInfo2.getInstance().getShortVersion(), LicenseInfo.defaultUserDataDir()), null);
		assertTrue(second.getSettings().getSshSettingsValue().isEnabled(), "the own client stays once the settings file exists");
	}

	@Test
	void cloneAndOpenRememberTheLastUrlsAndDirectoryForTheNextSession() throws Exception {
		final SessionContext first = new SessionContext(new HashSet<>(), LicenseInfo.create("1", LicenseInfo.defaultUserDataDir()), null);
		final Preferences preferences = first.getServices().getPreferences();
		// RecentRepositories reads and writes the first session's preferences, so first.save()
		// stores what it records.
		final RecentRepositories recent = new RecentRepositories(preferences, preferences.getStore());
		recent.addClonedUrl("https://example.com/a.git");
		recent.addClonedUrl("/srv/b.git");
		// Adding the same URL again: the reread list holds it only once, ahead of the other URL.
		recent.addClonedUrl("https://example.com/a.git");
		recent.setPath(dir.resolve("clones"));
		first.save();

		final Preferences next = new SessionContext(new HashSet<>(), LicenseInfo.create("1", LicenseInfo.defaultUserDataDir()), null)
				.getServices().getPreferences();
		final RecentRepositories remembered = new RecentRepositories(next, next.getStore());
		assertEquals(List.of("https://example.com/a.git", "/srv/b.git"), remembered.getLastClonedUrls());
		assertEquals(dir.resolve("clones"), remembered.getPath());
	}

	@Test
	void workingTreeBarShowsItsDefaultUntilTheUserArrangesOne() throws Exception {
		final Preferences preferences = new SessionContext(new HashSet<>(), LicenseInfo.create("1", LicenseInfo.defaultUserDataDir()), null)
				.getServices().getPreferences().getSection("wt");
		assertEquals(List.of("commit", "-", "pull", "push", "fetch", "-", "stash", "unstash", "-", "refresh"),
				placed(new WorkingTreeViewSettings(preferences).getToolbarLayout()));
		// A comma-separated list of ids, with "-" for a separator, replaces the whole default
		// layout.
		preferences.setString("toolbar", "refresh,-,commit");
		assertEquals(List.of("refresh", "-", "commit"), placed(new WorkingTreeViewSettings(preferences).getToolbarLayout()));
	}

	@Test
	void logBarShowsItsDefaultUntilTheUserArrangesOne() throws Exception {
		final Preferences preferences = new SessionContext(new HashSet<>(), LicenseInfo.create("1", LicenseInfo.defaultUserDataDir()), null)
				.getServices().getPreferences();
		assertEquals(List.of("commit", "-", "fetch", "pull", "push", "-", "checkout", "merge", "reset", "-", "refresh"),
				placed(preferences.getToolbarPreferences().getLogToolbar()));
		// The log's layout is stored under the key "log" in the "toolbar" section.
		preferences.getSection("toolbar").setString("log", "refresh,fetch");
		assertEquals(List.of("refresh", "fetch"), placed(preferences.getToolbarPreferences().getLogToolbar()));
	}

	/** The ids of the commands that the window's tool bar gets from the layout, "-" for a separator. */
	@NotNull
	private static List<String> placed(@NotNull ToggleModel layout) {
		final List<String> placed = new ArrayList<>();
		// applyMapping walks the layout into this scope, which records each command's label and
		// "-" for each separator and always reports itself visible.
		CommandRegistryBuilder.applyMapping(layout, new KeyScope() {
			@Override
			public void add(Command command) {
				placed.add(command.getLabel());
			}

			@Override
			public void addSeparator() {
				placed.add("-");
			}

			@Override
			public boolean isVisible() {
				return true;
			}
		}, new KeyMapping() {
			@NotNull
			@Override
			public List<String> getLocations() {
				return List.of();
			}

			@Override
			public Command getCommand(@NotNull String location) {
				return new Command(location) { };
			}
		});
		return placed;
	}

	@Test
	void renamedGroupKeepsItsRepositoriesForTheNextSession() throws Exception {
		final Path repo = Files.createDirectories(dir.resolve("repo"));
		final RepositoryRegistry first = RepositoryRegistry.load(dir, SettingsBackendFactory.DEFAULT, new HashSet<>());
		final RepositoryGroup group = first.addGroup(null, "old");
		first.add("repo", repo, group);
		// rename takes a RepositoryNode, so the group is cast to one.
		first.rename((RepositoryNode) group, "new");

		final RepositoryRegistry second = RepositoryRegistry.load(dir, SettingsBackendFactory.DEFAULT, new HashSet<>());
		// The group is found through the repository, so the rename must also have kept the
		// repository inside the group.
		final RepositoryGroup reread = second.getGroup(second.findRepository(repo));
		// A missing group yields null, so the assertion fails with its message instead of a
		// NullPointerException.
		assertEquals("new", reread != null ? reread.getName() : null);
	}

	@Test
	void removedGroupIsGoneInTheNextSession() throws Exception {
		final RepositoryRegistry first = RepositoryRegistry.load(dir, SettingsBackendFactory.DEFAULT, new HashSet<>());
		final RepositoryGroup group = first.addGroup(null, "group");
		// Removes no repositories and one group.
		first.remove(List.of(), List.of(group));
		assertTrue(first.getGroups().isEmpty(), "removed at once");

		final RepositoryRegistry second = RepositoryRegistry.load(dir, SettingsBackendFactory.DEFAULT, new HashSet<>());
		assertTrue(second.getGroups().isEmpty(), "removed in the file");
	}

	@Test
	void unreadableRepositoryListIsNotOverwrittenAtStart() throws Exception {
		final Path file = dir.resolve("repositories.yml");
		// The quote is never closed, so this YAML cannot be parsed.
		final String text = "repositories:\n  - path: \"/unclosed\n";
		Files.writeString(file, text);
		// Unlike the other tests, passes a set with one path; after loading, the file must still
		// hold exactly the text written above.
		RepositoryRegistry.load(dir, SettingsBackendFactory.DEFAULT, new HashSet<>(List.of(dir.resolve("imported"))));
		assertEquals(text, Files.readString(file));
	}
}

package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tool bars of the Working Tree and the Log window as the windows place them: the default layout until the user
 * arranged one, which is kept for the next session.
 */
class ToolbarLayoutTest {
	@TempDir
	Path dir;

	@BeforeEach
	void setUp() {
		System.setProperty("norterex.settings.dir", dir.toString());
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("norterex.settings.dir");
	}

	@NotNull
	private static SessionContext session() throws Exception {
		return new SessionContext(new HashSet<>(), LicenseInfo.create("1", LicenseInfo.defaultUserDataDir()), null);
	}

	/** The ids of the commands that the window's tool bar gets from the layout, "-" for a separator. */
	@NotNull
	private static List<String> placed(@NotNull ToggleModel layout) {
		final List<String> placed = new ArrayList<>();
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
	void workingTreeBarShowsItsDefaultUntilTheUserArrangesOne() throws Exception {
		final SessionContext first = session();
		final Preferences preferences = first.getServices().getPreferences().getSection("wt");
		assertEquals(List.of("commit", "-", "pull", "push", "fetch", "-", "stash", "unstash", "-", "refresh"),
				placed(new WorkingTreeViewSettings(preferences).getToolbarLayout()));

		preferences.setString("toolbar", "refresh,-,commit");
		first.save();
		assertEquals(List.of("refresh", "-", "commit"), placed(new WorkingTreeViewSettings(session().getServices().getPreferences().getSection("wt")).getToolbarLayout()));
	}

	@Test
	void logBarShowsItsDefaultUntilTheUserArrangesOne() throws Exception {
		final SessionContext first = session();
		final ToolbarPreferences toolbars = first.getServices().getPreferences().getToolbarPreferences();
		assertEquals(List.of("commit", "-", "fetch", "pull", "push", "-", "checkout", "merge", "reset", "-", "refresh"), placed(toolbars.getLogToolbar()));

		first.getServices().getPreferences().getSection("toolbar").setString("log", "refresh,fetch");
		first.save();
		assertEquals(List.of("refresh", "fetch"), placed(session().getServices().getPreferences().getToolbarPreferences().getLogToolbar()));
	}
}

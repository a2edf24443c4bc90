package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsPersistenceTest {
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

	@Test
	void savedSettingsAreReadBackByTheNextSession() throws Exception {
		final LicenseInfo licenseInfo = LicenseInfo.create("1", LicenseInfo.defaultUserDataDir());
		final SessionContext first = new SessionContext(new HashSet<>(), licenseInfo, null);
		assertEquals("", first.getSettings().getChangesFilter().get());
		first.getSettings().getChangesFilter().set("*.java");
		first.getSettings().getChangesViewOptions().set(true);
		first.save();
		assertTrue(Files.list(licenseInfo.getSettingsDir()).findAny().isPresent(), "settings written below the settings directory");

		final SessionContext second = new SessionContext(new HashSet<>(), LicenseInfo.create("1", LicenseInfo.defaultUserDataDir()), null);
		assertEquals("*.java", second.getSettings().getChangesFilter().get());
		assertTrue(second.getSettings().getChangesViewOptions().get());
	}
}

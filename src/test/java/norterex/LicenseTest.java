package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence rules the program rests on: without a licence file, or with one whose signature does not verify, the
 * licence is not valid, and the licence in force for opening repositories is a Hobby-Use one without key, which the
 * repository check refuses; Hobby-Use repositories count as public only through public remotes.
 */
class LicenseTest {
	@TempDir
	Path settings;

	private LicenseInfo paths;

	@BeforeEach
	void setUp() {
		System.setProperty("norterex.settings.dir", settings.toString());
		paths = LicenseInfo.create(BuildInfo2.getInstance().getShortVersion(), LicenseInfo.defaultUserDataDir());
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("norterex.settings.dir");
	}

	@Test
	void missingLicenseFileIsRefused() {
		final AppBootstrap app = new AppBootstrap(paths, BuildInfo2.getInstance());

		assertEquals(LicenseState.MISSING, app.getLicenseState());
		assertFalse(app.isLicenseValid());
		assertNull(app.getLicense());
		assertNoKey();
	}

	@Test
	void garbageLicenseFileIsRefused() throws Exception {
		Files.createDirectories(paths.getSettingsDir());
		Files.writeString(paths.getSettingsDir().resolve("license"),
				"Name=Someone\nType=professional\nKey=ABCD-1234\nSignature=bm90IGEgc2lnbmF0dXJl\n");
		final AppBootstrap app = new AppBootstrap(paths, BuildInfo2.getInstance());

		assertEquals(LicenseState.INVALID, app.getLicenseState());
		assertFalse(app.isLicenseValid());
		assertNoKey();
	}

	@Test
	void unsignedLicenseFileIsRefused() throws Exception {
		Files.createDirectories(paths.getSettingsDir());
		Files.writeString(paths.getSettingsDir().resolve("license"), "Type=professional\nKey=ABCD-1234\n");

		assertEquals(LicenseState.INVALID, new AppBootstrap(paths, BuildInfo2.getInstance()).getLicenseState());
		assertNoKey();
	}

	@Test
	void hobbyRepositoryNeedsPublicRemote() throws Exception {
		final Path root = settings.resolve("repo");
		final Location https = Location.parse("https://user:secret@example.com/team/project.git");

		assertEquals("https://example.com/team/project.git", HobbyLicenseValidator.normalizeRemote(root, https).toString());
		assertThrows(RepositoryException.class, () -> HobbyLicenseValidator.normalizeRemote(root, Location.parse("file:///srv/git/project.git")));
	}

	/** The licence the repository check goes by: Hobby-Use without key, for which it refuses ("Invalid license"). */
	private void assertNoKey() {
		final LicenseInfo2.License license = new LicenseManager(paths, new AppBootstrap(paths, BuildInfo2.getInstance()), () -> null, null).getLicense();
		assertSame(LicenseKind.hobby, license.getType());
		assertNull(license.getKey());
	}
}

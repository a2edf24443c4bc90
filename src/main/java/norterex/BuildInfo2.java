/*
 * Holds one build-information object, created once when the class loads, and answers version, date
 * and expiry questions from it. The constructor reads the build number and build date from one
 * build resource and the commit id from a separate properties resource. It then derives the
 * display strings from the fixed version, the build number and the release type. Dates are
 * measured from a fixed base date and the release date, and expiry checks compare them against the
 * current clock.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BuildInfo2 implements LicenseContext {
	private static final BuildInfo2 instance;

	static {
		instance = new BuildInfo2();
	}

	private final Date baseDate;
	private final Date releaseDate;
	private final int buildNumber;
	private final boolean debugBuild;
	private final String commitId;
	private final String versionWithCommit;
	private final String versionName;
	private final String shortVersion;
	@Nullable
	private final Date expiryDate;

	public static BuildInfo2 getInstance() {
		return instance;
	}

	private BuildInfo2() {
		// baseDate must be set before the next steps, because the build-date parse below receives
		// it as its second argument.
		baseDate = DateFactory.create(2026, 5, 18);
		BuildProperties buildProperties = BuildResources.load("/norterex/build");
		buildNumber = buildProperties.getBuildNumber();
		releaseDate = DateFactory.parse(buildProperties.getBuildDate(), baseDate);
		// Gives "?" when the commit resource is missing or unreadable, and an empty string when it
		// has no "id" key.
		commitId = readBuildProperty("norterex.commit", "id");
		debugBuild = buildProperties.isDebugBuild();
		// These calls read no fields, so they can run before the remaining fields are assigned.
		boolean prerelease = isPrerelease();
		String version = getVersion();
		String suffix = switch (getReleaseType()) {
			case release -> "";
			case rc -> "RC";
			case preview -> "Preview";
		};
		// Only the last three digits of the build number are kept, zero-padded: build 1234 gives
		// "26.1.234" and build 7 gives "26.1.007".
		String versionWithBuild = version + "." + String.format("%03d", buildNumber % 1000);
		versionName = versionWithBuild + (suffix.length() > 0 ? " " + suffix : "");
		shortVersion = version + (suffix.length() > 0 ? " " + suffix : "");
		// For an rc build 1234 this gives "26.1.234+rc+" followed by the commit id; for a release
		// there is no middle part.
		versionWithCommit = versionWithBuild
				+ (suffix.length() > 0 ? "+" + suffix.toLowerCase() : "")
				+ "+" + commitId;
		// Prerelease builds expire 60 days after their release date
		expiryDate = prerelease ? new Date(releaseDate.getTime() + TimeUnit.DAYS.toMillis(60)) : null;
	}

	@Override
	@NotNull public String getReleaseKey() {
		String s = "miratra.norterex.release-" + getVersion();
		if (s == null) {
			reportNull(0);
		}
		return s;
	}

	@Override
	public Date getReleaseDate() {
		return releaseDate;
	}

	@Override
	public int getBuildNumber() {
		return buildNumber;
	}

	@Override
	@Nullable public String getCommitId() {
		return commitId;
	}

	@Override
	@Nullable public String getRevision() {
		return commitId;
	}

	@Override
	@NotNull public String getDisplayVersion() {
		String versionName = this.versionName;
		if (versionName == null) {
			reportNull(1);
		}
		return versionName;
	}

	@Override
	@NotNull public String getVersion() {
		return "26.1";
	}

	@Override
	public boolean isPrerelease() {
		return getReleaseType() != ReleaseType.release;
	}

	@Override
	@NotNull public Date getBaseDate() {
		// Returns a copy, so callers cannot change the stored base date.
		return new Date(baseDate.getTime());
	}

	@Override
	@NotNull public String getVersionLabel() {
		String versionName = this.versionName;
		if (versionName == null) {
			reportNull(2);
		}
		return versionName;
	}

	@Override
	public boolean isRecent() {
		// True when either test holds, one on the release date with 183 days and one on the base
		// date with 730 days.
		return DateUtils.isWithinDays(releaseDate, 183) || DateUtils.isWithinDays(baseDate, 730);
	}

	@Override
	@NotNull public String getDownloadUrl() {
		return "https://www.vendor.example/download/";
	}

	@Override
	public boolean isExpiredFor(@NotNull UpgradeOffer offer) {
		if (offer == null) {
			reportNull(3);
		}
		// The offer counts as expired once the current time is strictly after its expiration date.
		return isPast(getExpirationDate(offer));
	}

	public boolean isDebugBuild() {
		return debugBuild;
	}

	public String getVersionWithCommit() {
		return versionWithCommit;
	}

	public String getShortVersion() {
		return shortVersion;
	}

	/**
	 * Returns {@code FALSE} once 28 days past the expiry date, {@code TRUE} once past the expiry date,
	 * otherwise {@code null}.
	 */
	@Nullable public Boolean getWarningStatus() {
		// expiryDate is null for every non-prerelease build, so such builds never warn.
		if (expiryDate == null) {
			return null;
		}
		// The later threshold is checked first, so more than 28 days past expiry yields FALSE
		// rather than TRUE.
		if (isPast(new Date(expiryDate.getTime() + 28 * 24 * 60 * 60 * 1000L))) {
			return Boolean.FALSE;
		}
		if (isPast(expiryDate)) {
			return Boolean.TRUE;
		}
		return null;
	}

	public Date getExpirationDate(@NotNull UpgradeOffer offer) {
		if (offer == null) {
			reportNull(4);
		}
		if (offer.getKind() == UpdateKind.majorDate) {
			// A month counts as 31 days here: 12 months gives the base date plus 372 days.
			return new Date(baseDate.getTime() + offer.getMonths() * 31 * 86400000L);
		}
		// Other offers end at whichever comes first, two 365-day years after the base date or
		// months times 31 days after the release date; 6 months ends 186 days after release unless
		// that falls past the cap.
		long limit = baseDate.getTime() + 2 * 365 * 24 * 60 * 60 * 1000L;
		long releaseLimit = releaseDate.getTime() + offer.getMonths() * 31 * 86400000L;
		return new Date(Math.min(limit, releaseLimit));
	}

	public ReleaseType getReleaseType() {
		// Always release, so isPrerelease is false, the suffix is empty and expiryDate stays null.
		return ReleaseType.release;
	}

	private static boolean isPast(Date date) {
		return new Date().after(date);
	}

	/**
	 * Returns "?" when the resource is missing or loading fails, an empty string when the key is
	 * absent, and the trimmed value otherwise.
	 */
	@NotNull private static String readBuildProperty(String resource, String key) {
		try {
			URL url = ResourceLocator.getResource(BuildInfo2.class, "/norterex/" + resource);
			if (url == null) {
				return "?";
			}
			Properties properties = new Properties();
			try (InputStream stream = url.openStream()) {
				properties.load(stream);
			}
			String property = properties.getProperty(key);
			return property != null ? property.trim() : "";
		} catch (IOException e) {
			return "?";
		}
	}

	/**
	 * Codes 3 and 4 throw IllegalArgumentException for argument 0, and every other code throws
	 * IllegalStateException for a null return.
	 */
	private static void reportNull(int i) {
		String s;
		switch (i) {
			case 3:
			case 4:
				s = "Argument %s for @NotNull parameter must not be null";
				break;
			default:
				s = "@NotNull method must not return null";
		}
		Object[] os = new Object[(i == 3 || i == 4) ? 1 : 0];
		switch (i) {
			case 3:
			case 4:
				os[0] = "0";
				break;
			default:
				break;
		}
		String s1 = String.format(s, os);
		RuntimeException e;
		switch (i) {
			case 3:
			case 4:
				e = new IllegalArgumentException(s1);
				break;
			default:
				e = new IllegalStateException(s1);
				break;
		}
		throw e;
	}
}

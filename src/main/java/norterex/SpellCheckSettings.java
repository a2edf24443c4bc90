package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of the spell checking in the editors: the dictionary that is checked against.
 */
public final class SpellCheckSettings
{
	@NotNull
	private final LicenseInfo licenseInfo;
	@NotNull
	private final StringSetting activeDictionary;

	public SpellCheckSettings(@NotNull final SettingsStore store, @NotNull final LicenseInfo licenseInfo,
							  @NotNull final StringSetting activeDictionary)
	{
		this.licenseInfo = licenseInfo;
		this.activeDictionary = activeDictionary;
	}

	/** The dictionary the user has chosen, looked up in the dictionaries of the settings and then of the installation. */
	@Nullable
	public SpellDictionary getActiveDictionary()
	{
		final String name = activeDictionary.get();
		if (name.isEmpty())
		{
			return null;
		}

		for (final Path dir : List.of(licenseInfo.getSettingsDir().resolve("dictionaries"), licenseInfo.getInstallDir().resolve("dictionaries")))
		{
			final Path file = dir.resolve(name);
			if (Files.isRegularFile(file))
			{
				return () -> file;
			}
		}
		return null;
	}
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The licence the settings are used with. */
public final class LicenseOptions
{
	@Nullable
	private LicenseDetails license;

	public void setLicense(@Nullable final LicenseDetails license)
	{
		this.license = license;
	}

	/** The identifier of the licence in use, empty without one. */
	@NotNull
	public String getMainId()
	{
		final String id = license != null ? license.getIdentifier() : null;
		return id != null ? id : "";
	}
}

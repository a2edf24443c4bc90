package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting provider account as the user has configured it in the preferences.
 */
public interface ProviderConfig {
	/** The id of the hosting provider type, e.g. {@code github}. */
	@NotNull
	String getType();

	@NotNull
	UUID getId();

	@NotNull
	String getName();

	/** The provider type id under which the configuration is stored. */
	@NotNull
	String getProviderId();

	/** Takes over the settings of the site the user has entered for the account. */
	void applyData(@NotNull CachedSite site);
}

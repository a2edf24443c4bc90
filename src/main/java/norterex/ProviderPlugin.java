/*
 * Plugin contract used by ProviderController to create provider operations and to supply
 * capabilities, such as link text and URL, and metadata.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProviderPlugin
{
	@NotNull HostingProviderOperation createView(@NotNull ServiceContext viewContext, boolean test, @Nullable Set<String> services, ClientEnvironmentFactory viewFactory, ProviderController sc,
		AppServices vs, UiContext vc);

	@NotNull Provider getCapabilities();

	@NotNull ProviderMetadata getMetadata();
}

/*
 * Contract for a hosting provider's UI part: an optional action descriptor, a panel built inside a
 * given container, and a nullable answer on handling a server URL.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostingProviderUiFactory {
	@Nullable
	RepositoryAction getDescriptor();

	@NotNull
	Composite createPanel(@NotNull Composite container, @NotNull ButtonArgs args);

	@Nullable
	Boolean canHandle(@NotNull Location serverUrl, @NotNull UiContext ui);
}

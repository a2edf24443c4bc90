package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the configured account a hosting site is connected with.
 */
public interface SiteConnectionFactory {
  @Nullable
  CachedSite create(@NotNull ProviderSite site, boolean interactive, @Nullable UiContext uiContext) throws GitException;
}

/*
 * Provider registry that resolves nothing: info, service and auth lookups return null and platform
 * lookups return Provider.NONE for any model. findServiceOrThrow throws GitRuntimeException on
 * every call, so callers that need a session must handle that.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoProviders implements ProviderRegistry {
  @Override
  @Nullable
  public AbstractStateProvider findInfo(@Nullable Model model) {
    return null;
  }

  @Override
  @Nullable
  public ProviderSession findService(@Nullable Model model) {
    return null;
  }

  @Override
  @NotNull
  public Provider findPlatform(@Nullable Model model) {
    Provider provider = Provider.NONE;
    if (provider == null) {
        reportNull(0);
    }

    return provider;
  }

  @Override
  @NotNull
  public ProviderSession findServiceOrThrow(@Nullable Model model) {
    throw new GitRuntimeException();
  }

  @Override
  @Nullable
  public ProviderAuth findAuth(@Nullable Model model) {
    return null;
  }

  private static void reportNull(int i) {
    String msg = String.format("@NotNull method must not return null");
    throw new IllegalStateException(msg);
  }
}

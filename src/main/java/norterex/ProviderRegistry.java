/*
 * Contract for resolving hosting provider parts from a model. DEFAULT is a NoProviders instance
 * that resolves nothing; create builds a DefaultProviderRegistry and throws
 * IllegalArgumentException when context is null, while uiContext is passed on unchecked.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

public interface ProviderRegistry {
  ProviderRegistry DEFAULT = new NoProviders();

  AbstractStateProvider findInfo(@Nullable Model model);

  ProviderSession findService(@Nullable Model model);

  Provider findPlatform(@Nullable Model model);

  ProviderSession findServiceOrThrow(@Nullable Model model);

  ProviderAuth findAuth(@Nullable Model model);

  static ProviderRegistry create(@NotNull AppContext context, UiContext uiContext) {
    if (context == null) {
      reportNull(0);
    }

    return new DefaultProviderRegistry(context, uiContext);
  }

  private static void reportNull(int i) {
    String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(msg);
  }
}

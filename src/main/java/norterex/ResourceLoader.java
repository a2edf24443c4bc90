/*
 * Loads a LoadResult for a QSubStore, with an optional UiContext, either synchronously, possibly
 * throwing LoadException, or asynchronously through a consumer; create returns the default loader.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResourceLoader {
  @NotNull
  LoadResult load(@NotNull QSubStore qSubStore, @Nullable UiContext uiContext) throws LoadException;

  void loadAsync(
      @NotNull QSubStore qSubStore,
      @Nullable UiContext uiContext,
      @NotNull Consumer consumer);

  static ResourceLoader create() {
    return new DefaultResourceLoader();
  }
}

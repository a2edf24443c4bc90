/*
 * Resource loader that loads nothing: load returns the empty result, and loadAsync returns without
 * ever calling the consumer.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultResourceLoader implements ResourceLoader {

  @NotNull
  @Override
  public LoadResult load(@NotNull QSubStore qSubStore, @Nullable UiContext uiContext) {
    return LoadResult.EMPTY;
  }

  @Override
  public void loadAsync(
      @NotNull QSubStore qSubStore,
      @Nullable UiContext uiContext,
      @NotNull Consumer consumer) {
  }
}

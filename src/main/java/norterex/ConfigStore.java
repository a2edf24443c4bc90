/*
 * Fronts a ConfigStoreBackend for flag and state lookups and for applying overrides, and queues
 * Runnable tasks on its own Dispatcher, which it flushes right after overrides are applied.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigStore {
  final private Dispatcher dispatcher = new Dispatcher();
  private ConfigStoreBackend store;

  public boolean isFlagSet(@NotNull AnchorSpec id) {
    return store.isFlagSet(id);
  }

  @Nullable
  public Boolean getState(@NotNull RefTreeCategory dest) {
    return store.getState(dest);
  }

  public boolean isStateSet(@NotNull RefTreeCategory dest) {
    return store.isStateSet(dest);
  }

  public void applyOverrides(@NotNull ValueOverrides overrides) {
    store.applyOverrides(overrides);
    flush();
  }

  public void post(@NotNull Runnable task) {
    dispatcher.post(task);
  }

  public void setStore(@NotNull ConfigStoreBackend store) {
    // The backend can be set only once, and every query and applyOverrides dereferences it, so
    // setStore has to run before any of them.
    Assertions.assertTrue(this.store == null);
    this.store = store;
  }

  public void flush() {
    dispatcher.flush();
  }
}

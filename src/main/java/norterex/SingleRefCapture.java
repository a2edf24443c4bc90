/*
 * Keeps the most recent entry handed to it, object or symbolic. ref stays null if none arrives,
 * and each later entry replaces the earlier one.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleRefCapture implements RefEntryListener {
  @Nullable
  StoredRef ref;

  public SingleRefCapture() {
    this.ref = null;
  }

  @Override
  public void putRef(@NotNull String name, @NotNull ObjectId objectId, @Nullable ObjectId peeledId, @NotNull Path path) {
    this.ref = ObjectRef.create(name, objectId, peeledId);
  }

  @Override
  public void putSymRef(@NotNull String name, @NotNull String targetName, @NotNull Path path) {
    this.ref = new SymbolicRef(name, targetName);
  }
}

/*
 * A ref, possibly symbolic, giving its target ref, object id and optional peeled id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefHandle {

  boolean isSymbolic();

  boolean isPeeled();

  @NotNull
  RefHandle getTarget();

  @NotNull
  ObjectId getObjectId();

  @Nullable
  ObjectId getPeeledId();

  String getName();
}

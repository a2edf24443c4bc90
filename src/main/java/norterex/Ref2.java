package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Ref2 {

  boolean isSymbolic();

  boolean isPeeled();

  @NotNull
  Ref2 getTarget();

  @NotNull
  ObjectId getObjectId();

  @Nullable
  ObjectId getPeeledId();

  String getName();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/** Turns an entry of a ref history into the full form it is compared and stored in. */
public interface RefNameResolver {
  @NotNull
  String resolve(@NotNull String name);
}

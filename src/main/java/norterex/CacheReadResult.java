package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CacheReadResult {

  final String description;
  final boolean verbose;
  final Action2 onLoaded;

  public CacheReadResult(@NotNull String description, boolean verbose, @Nullable Action2 onLoaded) {
    this.description = description;
    this.verbose = verbose;
    this.onLoaded = onLoaded;
  }


}

package norterex;

import org.jetbrains.annotations.Nullable;

public interface KeyVisitor {
  boolean accept(ConfigKey2 key, @Nullable ContextRef ref);
}

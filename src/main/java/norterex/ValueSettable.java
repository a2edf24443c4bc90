package norterex;

import org.jetbrains.annotations.Nullable;

public interface ValueSettable extends ControlHolder2 {
  void setValue(@Nullable CellLayout v);
}

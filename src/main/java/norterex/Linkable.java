package norterex;

import org.jetbrains.annotations.NotNull;

public interface Linkable {
  @NotNull
  public Object getPayload();
}

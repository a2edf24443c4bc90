package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphModel {
  public int getRowCount();

  public int getLaneCount();

  public int getMaxLane();

  @Nullable
  public Linkable getItem(int n);

  @NotNull
  public Set getLinks();
}

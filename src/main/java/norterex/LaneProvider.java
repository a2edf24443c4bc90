/*
 * Interface giving a width and height, and for each graph row its lane connections and a nullable
 * ActionHandler.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LaneProvider extends DrawerFactory {
  int getWidth();

  int getHeight();

  @NotNull
  List getLaneConnections(@NotNull GraphRow row);

  @Nullable
  ActionHandler getLaneColor(@NotNull GraphRow row);
}
